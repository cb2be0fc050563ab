package com.zenvaria.tv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Lays out a hero (first child) at the top and rows (second child) anchored to the bottom.
 * As the rows expand, the hero is translated up by the amount the rows grew.
 */
@Composable
fun DetailsTvHeroLayout(
    restingRowsHeight: Dp,
    expandedRowsHeight: Dp,
    expansionProgress: Float,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Expects at least two children (hero, then rows); fewer throws on indexing. The hero is
    // measured with zero minimums so its own height drives the bounds.
    Layout(content = content, modifier = modifier) { measurables, constraints ->
        val heroPlaceable = measurables[0].measure(
            constraints.copy(minWidth = 0, minHeight = 0)
        )
        val bounds = resolveDetailsTvHeroBounds(
            containerHeightPx = constraints.maxHeight,
            heroHeightPx = heroPlaceable.height,
            restingRowsHeightPx = restingRowsHeight.roundToPx(),
            expandedRowsHeightPx = expandedRowsHeight.roundToPx(),
            expansionProgress = expansionProgress,
            gapPx = 12.dp.toPx()
        )
        // The rows get exactly the computed height, whatever their content wants.
        val rowsPlaceable = measurables[1].measure(
            constraints.copy(
                minHeight = bounds.rowsHeightPx,
                maxHeight = bounds.rowsHeightPx
            )
        )
        // Takes the full max size, so the height constraint must be bounded.
        layout(constraints.maxWidth, constraints.maxHeight) {
            heroPlaceable.placeRelativeWithLayer(x = 0, y = 0) {
                translationY = bounds.heroOffsetYPx.toFloat()
            }
            // Rows are anchored to the bottom and grow upward.
            rowsPlaceable.placeRelative(
                x = 0,
                y = constraints.maxHeight - rowsPlaceable.height
            )
        }
    }
}
