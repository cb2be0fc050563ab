package com.zenvaria.tv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

import com.zenvaria.tv.data.model.MediaItem

import unnamed.TvListItemScope

class PersonModalKnownForItem(
    private val items: List<MediaItem>,
    private val focusedKnownForIndex: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: TvListItemScope, index: Int) {
        val item = items[index]
        // Only the card whose index matches the shared focused index is drawn focused.
        HorizontalKnownForCard(item = item, isFocused = focusedKnownForIndex.intValue == index)
    }
}
