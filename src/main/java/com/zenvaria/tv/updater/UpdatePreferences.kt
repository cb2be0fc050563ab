/*
 * Keeps the ignored release tag in private shared preferences and mirrors it in a state flow, so
 * readers see a change without reading the preferences again.
 */
package com.zenvaria.tv.updater

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The stored update settings: the release the user chose to ignore. */
class UpdatePreferences(context: Context) {
    private val prefs = context.getSharedPreferences("app_update", Context.MODE_PRIVATE)
    private val _ignoredTag = MutableStateFlow(prefs.getString(KEY_IGNORED_TAG, null))
    val ignoredTag: Flow<String?> = _ignoredTag.asStateFlow()

    suspend fun setIgnoredTag(tag: String) {
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        prefs.edit().putString(KEY_IGNORED_TAG, tag).apply()
        _ignoredTag.value = tag
    }

    private companion object {
        const val KEY_IGNORED_TAG = "ignored_tag"
    }
}
