package com.zenvaria.tv.ui.screens.settings

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector
import unnamed.SwipeEvent

class SwipeProgressCollector(
    private val progressAnimatable: Animatable<Float, AnimationVector1D>,
    private val swipeEdge: MutableIntState,
) : FlowCollector<SwipeEvent> {
    override suspend fun emit(value: SwipeEvent) {
        // snapTo jumps without animating and cancels any running progress animation, so progress
        // follows each event exactly.
        swipeEdge.intValue = value.edge
        progressAnimatable.snapTo(value.progress)
    }
}
