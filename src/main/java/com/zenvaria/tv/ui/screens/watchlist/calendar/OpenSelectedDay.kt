package com.zenvaria.tv.ui.screens.watchlist.calendar

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

internal suspend fun openSelectedDay(
    releaseRail: LazyListState,
    firstRelease: FocusRequester,
) {
    // Scrolling to the start makes sure item 0, the card holding firstRelease, gets composed.
    releaseRail.scrollToItem(0)
    // Wait one frame before requesting focus on the first release.
    withFrameNanos {}
    // The request can fail if the card is not attached yet, and that failure is ignored.
    runCatching { firstRelease.requestFocus() }
}
