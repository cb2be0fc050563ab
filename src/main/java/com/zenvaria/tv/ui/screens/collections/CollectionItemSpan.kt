/*
 * Computes a grid cell's span by handing the span scope, the index and that index's element to the
 * supplied span function.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.tv.foundation.lazy.grid.TvGridItemSpan
import androidx.tv.foundation.lazy.grid.TvLazyGridItemSpanScope

class CollectionItemSpan(private val span: (TvLazyGridItemSpanScope, Int, Any?) -> TvGridItemSpan, private val items: List<Any?>) {
    operator fun invoke(spanScope: TvLazyGridItemSpanScope, index: Int): TvGridItemSpan {
        val i = items[index]
        return span(spanScope, index, i)
    }
}
