/*
 * Paints a rounded dark block whose opacity swings between 0.35 and 0.7 and back for as long as it
 * is composed. Callers size and place it through the modifier.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** A grey block that pulses while the content it stands for loads. */
@Composable
fun SkeletonBox(modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition(label = "skeleton")
    // Reverse repeat mode makes one full pulse take 1.6 s: 800 ms at constant speed from 0.35 to
    // 0.7, then 800 ms back.
    val alpha = transition.animateFloat(
        initialValue = 0.35f,
        targetValue = 0.7f,
        animationSpec = infiniteRepeatable(tween(800, easing = LinearEasing), RepeatMode.Reverse),
        label = "skeletonAlpha",
    )
    // alpha.value is read here, so each animation frame recomposes the box with the new opacity.
    Box(
        modifier = modifier.background(Color(0xFF2A2A34).copy(alpha = alpha.value), RoundedCornerShape(6.dp))
    )
}
