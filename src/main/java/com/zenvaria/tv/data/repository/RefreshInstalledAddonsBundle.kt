package com.zenvaria.tv.data.repository

import unnamed.i25
import unnamed.w94

// Edit block that drops the cached bundle entry for the given key.
internal fun refreshInstalledAddonsBundle(
    bundleKey: i25
): suspend (w94) -> Unit = { preferences ->
    preferences.d(bundleKey)
}
