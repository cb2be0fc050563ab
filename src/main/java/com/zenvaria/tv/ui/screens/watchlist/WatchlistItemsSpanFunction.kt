/*
 * Wraps an item-based span lambda so a lazy grid can ask for spans by index. The index is not
 * passed on, only the item at it.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class WatchlistItemsSpanFunction(
    private val span: Function2<LazyGridItemSpanScope, WatchlistSourceItem, GridItemSpan>,
    private val items: List<WatchlistSourceItem>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span.invoke(scope, items[index])
    }
}
