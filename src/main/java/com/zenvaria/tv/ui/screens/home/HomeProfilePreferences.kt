/*
 * Turns a DataStore Preferences snapshot into the settings the home screen follows. A fresh
 * SettingsUiState supplies the default for each key that has never been written. The key names
 * have to match the ones the settings screen writes, or a saved value is silently replaced by its
 * default. The content language instead falls back to the language the caller already uses.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.zenvaria.tv.ui.screens.settings.SettingsUiState

/** The settings the home screen follows, as the settings screen stores them. */
data class HomeProfilePreferences(
    val trailerAutoPlay: Boolean,
    val contentLanguage: String,
    val iptvFavoritesOnHome: Boolean,
    val trailerSoundEnabled: Boolean,
    val trailerDelaySeconds: Int,
    val trailerInCards: Boolean,
    val netflixHomeStyle: Boolean,
    val showBudget: Boolean,
    val clockFormat: String,
    val smoothScrolling: Boolean,
)

/** Reads [HomeProfilePreferences] from the settings store; a language never chosen keeps [currentLanguage]. */
internal fun homeProfilePreferences(p: Preferences, currentLanguage: String): HomeProfilePreferences {
    /**
     * Only the default values of a newly built settings state are read; nothing here changes it.
     */
    val d = SettingsUiState()
    /**
     * Reads one boolean key and returns the default when the key is absent, e.g. an unset
     * "show_budget" takes d.showBudget.
     */
    fun b(name: String, default: Boolean) = p[booleanPreferencesKey(name)] ?: default
    return HomeProfilePreferences(
        trailerAutoPlay = b("trailer_auto_play", d.trailerAutoPlay),
        contentLanguage = p[stringPreferencesKey("content_language")] ?: currentLanguage,
        iptvFavoritesOnHome = b("iptv_favorites_on_home", d.iptvFavoritesOnHome),
        trailerSoundEnabled = b("trailer_sound", d.trailerSoundEnabled),
        trailerDelaySeconds = p[intPreferencesKey("trailer_delay")] ?: d.trailerDelay,
        trailerInCards = b("trailer_in_cards", d.trailerInCards),
        netflixHomeStyle = b("netflix_home_style", d.netflixHomeStyle),
        showBudget = b("show_budget", d.showBudget),
        clockFormat = p[stringPreferencesKey("clock_format")] ?: d.clockFormat,
        smoothScrolling = b("smooth_scrolling", d.smoothScrolling),
    )
}
