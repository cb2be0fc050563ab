package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** Installed addons, addon health and the persisted stream results, per profile. */
internal val Context.streamDataStore: DataStore<Preferences> by preferencesDataStore(name = "stream_repository")
