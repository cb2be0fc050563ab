/*
 * Renders the known-for card at an index and marks it focused when focusedKnownForIndex equals
 * that index. Changing that state recomposes the cards with the new focus.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

import com.zenvaria.tv.data.model.MediaItem

import androidx.compose.foundation.lazy.LazyItemScope

class PersonModalKnownForItem(
    private val items: List<MediaItem>,
    private val focusedKnownForIndex: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        HorizontalKnownForCard(item = item, isFocused = focusedKnownForIndex.intValue == index)
    }
}
