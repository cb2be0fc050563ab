/*
 * Requests top-bar focus only while the focus zone is TOPBAR; any other zone leaves focus
 * unchanged.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

fun requestTopBarFocusIfZoned(
    topBarFocusRequester: FocusRequester,
    focusZone: MutableState<LiveTvFocusZone>
) {
    if (focusZone.value == LiveTvFocusZone.TOPBAR) {
        topBarFocusRequester.requestFocus()
    }
}
