/*
 * Builds the lazy key for a review rail index from the index and its review.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.Review

private class ReviewRailKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Review>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
