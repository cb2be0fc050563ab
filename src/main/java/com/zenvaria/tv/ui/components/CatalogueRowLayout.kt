/*
 * Stores each catalogue row's card layout in a private SharedPreferences file, keyed by a
 * normalized row key, and exposes it to Compose. Toggling writes the flipped mode.
 * rememberCatalogueRowLayoutMode reads the stored mode and listens for changes to that one key, so
 * a row switches layout as soon as a toggle is saved.
 */
package com.zenvaria.tv.ui.components

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext

private const val ROW_LAYOUT_PREFS = "catalogue_row_layout"

private fun rowLayoutPrefs(context: Context): SharedPreferences =
    context.applicationContext.getSharedPreferences(ROW_LAYOUT_PREFS, Context.MODE_PRIVATE)

/**
 * Lowercases the row key and replaces matches of CardLayoutModeRegexes.ALPHANUMERIC_REGEX with
 * underscores, so two row keys that normalize alike share one stored mode.
 */
private fun storedKey(rowKey: String): String =
    CardLayoutModeRegexes.ALPHANUMERIC_REGEX.replace(rowKey.lowercase(), "_")

/**
 * An absent or unrecognized stored name falls back to LANDSCAPE.
 */
private fun readRowLayoutMode(prefs: SharedPreferences, rowKey: String): CardLayoutMode =
    prefs.getString(storedKey(rowKey), null)
        ?.let { stored -> CardLayoutMode.entries.firstOrNull { it.name == stored } }
        ?: CardLayoutMode.LANDSCAPE

/** Switches a catalogue row between landscape and poster cards; rows start as landscape. */
fun toggleCatalogueRowLayoutMode(context: Context, rowKey: String) {
    val prefs = rowLayoutPrefs(context)
    val next = when (readRowLayoutMode(prefs, rowKey)) {
        CardLayoutMode.LANDSCAPE -> CardLayoutMode.POSTER
        CardLayoutMode.POSTER -> CardLayoutMode.LANDSCAPE
    }
    prefs.edit().putString(storedKey(rowKey), next.name).apply()
}

/** The card layout of a catalogue row, following changes made while it shows. */
@Composable
fun rememberCatalogueRowLayoutMode(rowKey: String): CardLayoutMode {
    val context = LocalContext.current
    val prefs = remember(context) { rowLayoutPrefs(context) }
    // Keyed on rowKey so that a different row re-reads its own mode instead of keeping the
    // previous row's.
    var mode by remember(rowKey) { mutableStateOf(readRowLayoutMode(prefs, rowKey)) }
    DisposableEffect(prefs, rowKey) {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { changed, key ->
            if (key == storedKey(rowKey)) mode = readRowLayoutMode(changed, rowKey)
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }
    return mode
}
