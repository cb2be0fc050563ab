/*
 * Draws one circular cast card for a lazy-row index and flags it focused only when the focus
 * section is CAST and the index equals castIndex. Each remembered click handler reads the State at
 * click time, so a replaced callback still receives the index.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.tv.foundation.lazy.list.TvLazyListItemScope
import com.zenvaria.tv.data.model.CastMember
import com.zenvaria.tv.ui.focus.FocusSection

class CastRailItemContent(
    private val items: List<CastMember>,
    private val focusSectionForUi: FocusSection,
    private val castIndex: Int,
    private val currentOnCastClick: State<((Int) -> Unit)>
) {
    @Composable
    operator fun invoke(
        scope: TvLazyListItemScope,
        index: Int
    ) {
        val item = items[index]
        // The click handler is kept across recompositions for the same index
        val onClick = remember(index) { OnClickForCast(currentOnCastClick, index) }
        // With castIndex 3 in section CAST, only index 3 gets true; any other section gives false
        // for every card.
        CircularCastCard(
            item,
            focusSectionForUi == FocusSection.CAST && index == castIndex,
            onClick
        )
    }
}
