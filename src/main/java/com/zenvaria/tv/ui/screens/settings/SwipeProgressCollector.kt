/*
 * Copies each back-gesture event into UI state: the swipe edge, and the progress shown on screen.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector
import androidx.activity.BackEventCompat

class SwipeProgressCollector(
    private val progressAnimatable: Animatable<Float, AnimationVector1D>,
    private val swipeEdge: MutableIntState,
) : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {
        swipeEdge.intValue = value.swipeEdge
        // snapTo jumps without animating, so the progress follows the finger exactly.
        progressAnimatable.snapTo(value.progress)
    }
}
