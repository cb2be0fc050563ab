/*
 * Moves focus to the node that the given requester is attached to.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import androidx.compose.ui.focus.FocusRequester

internal suspend fun focusSelectedSource(selectedSourceFocus: FocusRequester) {
    selectedSourceFocus.requestFocus()
}
