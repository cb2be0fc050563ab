/*
 * Stores an audio delay in milliseconds under the current profile's audio delay preference key.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun PlayerViewModel.setAudioDelayInScope(delayMs: Long, preferences: MutablePreferences) {
    preferences[profileManager.profileLongKey("audio_delay_ms")] = delayMs
}
