/*
 * Suspending extension that passes this list state and a column index to reveal.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun LazyListState.moveToColumnReveal(column: Int) {
    reveal(this, column)
}
