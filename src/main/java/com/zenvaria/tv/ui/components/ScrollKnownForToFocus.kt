package com.zenvaria.tv.ui.components

import androidx.compose.runtime.MutableIntState

import androidx.compose.foundation.lazy.LazyListState

// Scrolls the known-for list to the focused item with no offset.
internal suspend fun scrollKnownForToFocus(listState: LazyListState, focusedIndex: MutableIntState) {
    // The index is read once per call; later focus changes need another call.
    listState.scrollToItem(focusedIndex.intValue, 0)
}
