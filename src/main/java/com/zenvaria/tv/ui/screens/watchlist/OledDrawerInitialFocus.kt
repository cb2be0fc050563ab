package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.ui.focus.FocusRequester

/** Focuses the drawer's initial node. */
internal suspend fun requestInitialFocus(initial: FocusRequester) {
    // Throws if the requester is not yet attached to a composed node.
    initial.requestFocus()
}
