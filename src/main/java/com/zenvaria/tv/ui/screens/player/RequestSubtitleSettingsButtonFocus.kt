package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Restore focus to the subtitle settings button after a short delay
 */
internal suspend fun requestSubtitleSettingsButtonFocus(subtitleSettingsBtnFocusRequester: FocusRequester) {
    delay(120)
    // Any Throwable from requestFocus, including an unattached requester, is ignored here.
    runCatching { subtitleSettingsBtnFocusRequester.requestFocus() }
}
