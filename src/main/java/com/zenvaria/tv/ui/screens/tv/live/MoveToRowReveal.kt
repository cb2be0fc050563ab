/*
 * Suspending extension that passes this list state and a row index to reveal.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun LazyListState.moveToRowReveal(row: Int) {
    reveal(this, row)
}
