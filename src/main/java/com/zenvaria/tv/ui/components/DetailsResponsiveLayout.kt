/*
 * Computes details-screen sizes in dp and pixels: a backdrop height, and how far the rows grow and
 * the hero shifts up.
 */
package com.zenvaria.tv.ui.components

import kotlin.math.ceil

fun resolveDetailsBackdropHeightDp(availableWidthDp: Float, availableHeightDp: Float): Float {
    val width = availableWidthDp.coerceAtLeast(1f)
    val height = availableHeightDp.coerceAtLeast(1f)
    // Wider than tall: 55% of height, clamped to [min(190, 68%), 360]; height 540 gives 297.
    if (width > height) {
        return (height * 0.55f)
            .coerceIn(minOf(190f, height * 0.68f), 360f)
    }
    // Otherwise the larger of 53% and min(400, 65%); height 800 gives 424.
    return maxOf(
        height * 0.53f,
        minOf(400f, height * 0.65f)
    )
}

/**
 * Rows grow from the resting to the expanded height with [expansionProgress]; the hero is
 * shifted up by the same amount the rows grew.
 */
fun resolveDetailsTvHeroBounds(
    containerHeightPx: Int,
    heroHeightPx: Int,
    restingRowsHeightPx: Int,
    expandedRowsHeightPx: Int,
    expansionProgress: Float,
    gapPx: Float
): DetailsTvHeroBounds {
    val restingVisibleHeroPx = ceil(heroHeightPx + gapPx).toInt()
        .coerceIn(0, containerHeightPx)
    // With container 1000, hero 600 and gap 12, resting rows are capped at 388 px.
    val minRowsPx = restingRowsHeightPx.coerceIn(0, containerHeightPx - restingVisibleHeroPx)
    val maxRowsPx = expandedRowsHeightPx.coerceIn(minRowsPx, containerHeightPx)
    val progress = expansionProgress.coerceIn(0f, 1f)
    // With min 300, max 700 and progress 0.5, rows are 500 and the offset is -200.
    val rowsPx = (minRowsPx + (maxRowsPx - minRowsPx) * progress).toInt()
    return DetailsTvHeroBounds(
        rowsHeightPx = rowsPx,
        heroOffsetYPx = minRowsPx - rowsPx
    )
}
