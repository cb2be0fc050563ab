package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the id and name of the profile in use, readable without suspending, so that settings,
 * caches and sync can be kept per profile.
 */
class ProfileManager(context: Context) {
    private val prefs = context.getSharedPreferences("profile_manager", Context.MODE_PRIVATE)
    private val _currentProfileId = MutableStateFlow(prefs.getString(KEY_ID, DEFAULT_PROFILE_ID) ?: DEFAULT_PROFILE_ID)
    val currentProfileId: StateFlow<String> = _currentProfileId.asStateFlow()

    fun getProfileIdSync(): String = _currentProfileId.value

    fun getProfileNameSync(): String = prefs.getString(KEY_NAME, DEFAULT_PROFILE_ID) ?: DEFAULT_PROFILE_ID

    fun setCurrentProfileId(id: String) {
        prefs.edit().putString(KEY_ID, id).apply()
        _currentProfileId.value = id
    }

    fun setCurrentProfileName(name: String) {
        prefs.edit().putString(KEY_NAME, name).apply()
    }

    /** A settings key of the current profile, e.g. "p1_audio_delay_ms". */
    fun profileLongKey(name: String): Preferences.Key<Long> = longPreferencesKey("${getProfileIdSync()}_$name")

    companion object {
        const val DEFAULT_PROFILE_ID = "default"
        private const val KEY_ID = "current_profile_id"
        private const val KEY_NAME = "current_profile_name"
    }
}
