package com.zenvaria.tv.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import com.zenvaria.tv.data.repository.ProfileManager
import java.util.concurrent.ConcurrentHashMap

/** Preference stores kept per profile: one file "<profile id>_<name>", one open store per file. */
class ProfileDataStoreFactory(
    private val context: Context,
    private val profileManager: ProfileManager
) {
    private val stores = ConcurrentHashMap<String, DataStore<Preferences>>()

    fun currentProfileId(): String = profileManager.getProfileIdSync()

    /** The store [name] of the current profile. */
    fun create(name: String, profileId: String = currentProfileId()): DataStore<Preferences> =
        stores.getOrPut("${profileId}_$name") {
            PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("${profileId}_$name") }
        }
}
