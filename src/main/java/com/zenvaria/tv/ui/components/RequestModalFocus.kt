/*
 * Gives the modal focus; declared suspend and called from LaunchedEffect.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.ui.focus.FocusRequester

suspend fun requestModalFocus(modalFocusRequester: FocusRequester) {
    modalFocusRequester.requestFocus()
}
