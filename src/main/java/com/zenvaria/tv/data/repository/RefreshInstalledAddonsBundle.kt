package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

// Edit block that drops the cached bundle entry for the given key.
internal fun refreshInstalledAddonsBundle(
    bundleKey: Preferences.Key<String>
): suspend (MutablePreferences) -> Unit = { preferences ->
    preferences.remove(bundleKey)
}
