/*
 * Draws the review at a lazy-list index as a ReviewCard, always passing false as its second
 * argument; an index beyond the list throws.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zenvaria.tv.data.model.Review

class ReviewItemContent(
    private val items: List<Review>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        ReviewCard(item, false)
    }
}
