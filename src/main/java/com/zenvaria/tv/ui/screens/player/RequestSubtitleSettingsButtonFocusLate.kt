/*
 * Delays 120 ms, then requests subtitle-settings button focus; cancellation during delay skips the
 * request entirely.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

private suspend fun requestSubtitleSettingsButtonFocusLate(subtitleSettingsBtnFocusRequester: FocusRequester) {
    delay(120)
    runCatching { subtitleSettingsBtnFocusRequester.requestFocus() }
}
