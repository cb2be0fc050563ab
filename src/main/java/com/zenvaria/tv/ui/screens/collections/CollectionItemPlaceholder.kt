/*
 * Draws a placeholder for a grid slot: a box sized cardWidth by cardHeight, with 8 dp rounded
 * corners and white at 5 percent opacity, placed at the top-start of a full-width cell.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.grid.TvLazyGridItemScope

class CollectionItemPlaceholder(private val items: List<Int>, private val isMobile: Boolean, private val cardWidth: Dp, private val cardHeight: Dp) {
    @Composable
    operator fun invoke(itemScope: TvLazyGridItemScope, index: Int) {
        // index must lie within items, or this read throws.
        val i = items[index]
        // Translucent placeholder card
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                            // On mobile the modifier chain starts with fillMaxWidth before the
                            // width and height are applied; otherwise the box gets only the fixed
                            // cardWidth and cardHeight.
                            Box(
                                modifier = (if (isMobile) Modifier.fillMaxWidth() else Modifier)
                                    .width(cardWidth)
                                    .height(cardHeight)
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(Color.White.copy(alpha = 0.05f))
                            )
                        }
    }
}
