package com.zenvaria.tv.ui.components

import androidx.compose.runtime.MutableIntState

import unnamed.nz6

// Scrolls the known-for list to the focused item with no offset.
internal suspend fun scrollKnownForToFocus(listState: nz6, focusedIndex: MutableIntState) {
    // The index is read once per call; later focus changes need another call.
    listState.a(focusedIndex.intValue, 0)
}
