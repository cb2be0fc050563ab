/*
 * Slides the screen toward targetX, fades it out and drives progress to 1, all at once in the
 * caller's scope.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ExitAnimationRunner(
    private val exitOffsetAnimatable: Animatable<Float, AnimationVector1D>,
    private val targetX: Float,
    private val exitAlphaAnimatable: Animatable<Float, AnimationVector1D>,
    private val progressAnimatable: Animatable<Float, AnimationVector1D>,
) {
    // Runs the three exit animations in parallel and returns the job of the last one.
    fun start(scope: CoroutineScope): Job {
        scope.launch {
            exitOffsetAnimatable.animateTo(targetX, tween(280, easing = FastOutSlowInEasing))
        }
        scope.launch { exitAlphaAnimatable.animateTo(0f, tween(280, easing = FastOutSlowInEasing)) }
        // All three share the same 280 ms tween, so joining this job roughly waits for the whole
        // exit, but cancelling it stops only the progress animation.
        return scope.launch { progressAnimatable.animateTo(1f, tween(280, easing = FastOutSlowInEasing)) }
    }
}
