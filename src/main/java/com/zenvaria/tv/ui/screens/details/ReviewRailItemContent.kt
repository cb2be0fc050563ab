/*
 * Renders the review card at an index and marks it focused only when the reviews section has focus
 * and the index equals reviewIndex.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.runtime.Composable
import com.zenvaria.tv.data.model.Review
import com.zenvaria.tv.ui.focus.FocusSection
import androidx.compose.foundation.lazy.LazyItemScope

internal class ReviewRailItemContent(
    private val items: List<Review>,
    private val focusSectionForUi: FocusSection,
    private val reviewIndex: Int,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        // The focus section and reviewIndex are plain values fixed at construction, so a focus
        // change shows only through a newly built instance.
        val review = items[index]
        ReviewCard(
            review = review,
            isFocused = focusSectionForUi == FocusSection.REVIEWS && index == reviewIndex
        )
    }
}
