package com.zenvaria.tv.ui.screens.settings

import androidx.compose.ui.focus.FocusRequester

/**
 * Request focus on the dialog's initial focus target.
 */
internal suspend fun requestInitialFocus(focusRequester: FocusRequester) {
    // requestFocus throws if the requester is not yet attached to a focusable node.
    focusRequester.requestFocus()
}
