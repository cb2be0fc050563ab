/*
 * Renders one cast row by taking the member at the given index and showing a circular card for it.
 * The card is never marked selected, and a click passes that index to the callback.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zenvaria.tv.data.model.CastMember

internal class CastItemContent(
    private val items: List<CastMember>,
    private val onCastClick: (Int) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val person = items[index]
        CircularCastCard(
            person = person,
            isSelected = false,
            onClick = { onCastClick(index) }
        )
    }
}
