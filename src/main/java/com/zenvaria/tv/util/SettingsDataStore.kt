/*
 * Provides one preferences DataStore named "settings", reached through the application context so
 * every caller shares the same store.
 */
package com.zenvaria.tv.util

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private val Context.appSettingsStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/** The app's settings store (one per process). */
fun Context.getSettingsDataStore(): DataStore<Preferences> = applicationContext.appSettingsStore
