/*
 * Adapts a span function that takes the item to the grid's (scope, index) form. It passes the
 * scope as receiver and fetches items[index], so index must be within items.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.zenvaria.tv.data.model.MediaItem

private class ItemSpanProvider(
    private val span: LazyGridItemSpanScope.(index: Int, item: MediaItem) -> GridItemSpan,
    private val items: List<MediaItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, index, items[index])
}
