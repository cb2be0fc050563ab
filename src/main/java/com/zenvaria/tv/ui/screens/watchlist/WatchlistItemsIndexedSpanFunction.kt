/*
 * Turns a span lambda that takes scope, index and media item into the scope-and-index form a lazy
 * grid calls. This lets the span depend on both position and item.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.zenvaria.tv.data.model.MediaItem

internal class WatchlistItemsIndexedSpanFunction(
    private val span: Function3<LazyGridItemSpanScope, Int, MediaItem, GridItemSpan>,
    private val items: List<MediaItem>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span.invoke(scope, index, items[index])
    }
}
