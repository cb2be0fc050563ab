/*
 * Lays out a sidebar and a content slot side by side in one custom Layout and slides them with a
 * single 0-to-1 reveal animation driven by `expanded`. The measure policy sizes both children from
 * the snapped `expanded` value, so layout jumps once per toggle while the animated value moves the
 * children only through layer translation. The sidebar's pixel width is written into shared state
 * during measuring and read back by the content's translation provider. Children must be given in
 * the order sidebar, then content, because the policy indexes them by position.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.roundToInt

/** Horizontal offset of the content slot from its resting position while the drawer animates. */
val LocalLiveDrawerTranslation = staticCompositionLocalOf<() -> Float> { { 0f } }
/**
 * Becomes false only when the drawer is collapsed and the reveal animation has fully settled at 0.
 */
val LocalLiveDrawerVisible = staticCompositionLocalOf { true }

/**
 * Drawer layout hosting a sidebar and a content slot as children of one custom Layout.
 * The sidebar slides in and out with the reveal animation; the content keeps its
 * saveable state per [contentStateKey].
 */
@Composable
fun LiveDrawerWorkspace(
    expanded: Boolean,
    sidebar: @Composable () -> Unit,
    content: @Composable () -> Unit,
    contentStateKey: String = "guide",
    sidebarWidth: Dp = LiveDims.sidebarExpanded
) {
    val runtimeContentKey = contentStateKey
    // Keeps the content's saveable state keyed by content key, so switching keys restores each
    // one's own state.
    val retainedContentState = rememberSaveableStateHolder()
    val reveal = animateFloatAsState(
        targetValue = if (expanded) 1f else 0f,
        animationSpec = tween(
            durationMillis = 260,
            easing = CubicBezierEasing(0.20f, 0f, 0f, 1f)
        ),
        label = "guide-drawer"
    )
    // Reads `reveal.value` inside `derivedStateOf`, so readers recompose only when the boolean
    // flips, not on every animation frame.
    val contentVisible by remember(expanded) {
        derivedStateOf { expanded || reveal.value > 0f }
    }
    // Written during measuring and read by the content translation lambda; it stays 0 until the
    // first measure pass.
    var widthPx by remember { mutableIntStateOf(0) }
    // Reveal value the drawer settles at; the content offset is measured from it.
    val resting = if (expanded) 1f else 0f
    val expandedPx = with(LocalDensity.current) { sidebarWidth.toPx() }
    // Clipping hides the sidebar while its layer is translated beyond the start edge.
    Layout(
        modifier = Modifier.fillMaxSize().clipToBounds(),
        measurePolicy = remember(expandedPx, expanded, reveal) {
            MeasurePolicy { measurables, constraints ->
                val visualWidth = expandedPx.roundToInt().coerceAtMost(constraints.maxWidth / 2)
                // For example, a 300 px sidebar in a 500 px wide layout is capped to 250 px.
                widthPx = visualWidth
                // Follows the snapped `expanded` value rather than the reveal fraction, so the
                // content's measured width changes only once per toggle.
                val layoutSidebarWidth = if (expanded) visualWidth else 0
                val sidebarPlaceable = measurables[0].measure(
                    Constraints.fixed(visualWidth, constraints.maxHeight)
                )
                // The content takes the width the sidebar leaves in layout; during the
                // animation both children are shifted by layer translation only.
                val guidePlaceable = measurables[1].measure(
                    Constraints.fixed(
                        width = constraints.maxWidth - layoutSidebarWidth,
                        height = constraints.maxHeight
                    )
                )
                // Layer `translationX` is not mirrored by `placeRelative`, so the sign is flipped
                // by hand in RTL.
                val direction = if (layoutDirection == LayoutDirection.Rtl) -1f else 1f
                layout(constraints.maxWidth, constraints.maxHeight) {
                    sidebarPlaceable.placeRelativeWithLayer(x = 0, y = 0) {
                        // With a 300 px sidebar, this runs from -300 at reveal 0 to 0 at reveal 1.
                        translationX = (reveal.value - 1f) * (visualWidth * direction)
                    }
                    guidePlaceable.placeRelativeWithLayer(x = layoutSidebarWidth, y = 0) {
                        // When expanding, the content is placed at 300 but starts at -300, so it
                        // appears at 0 and reaches 300 at reveal 1. When collapsing, it is placed
                        // at 0 and shifted from 300 back to 0.
                        translationX = (reveal.value * visualWidth - layoutSidebarWidth) * direction
                    }
                }
            }
        },
        content = {
            CompositionLocalProvider(LocalLiveDrawerVisible provides contentVisible) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) { sidebar() }
            }
            CompositionLocalProvider(
                LocalLiveDrawerTranslation provides {
                    (reveal.value - resting) * widthPx
                }
            ) {
                // For example, while expanding (resting 1) at reveal 0.5 with `widthPx` 300, the
                // content reads an offset of -150.
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    // Saved state of the content slot is kept per content key.
                    retainedContentState.SaveableStateProvider(runtimeContentKey) {
                        content()
                    }
                }
            }
        }
    )
}
