/*
 * Moves focus to the supplied focus requester when called from a coroutine.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.requestDeleteConfirmFocus(focusRequester: FocusRequester) {
    focusRequester.requestFocus()
}
