package com.zenvaria.tv.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A grey block that pulses while the content it stands for loads. */
@Composable
fun SkeletonBox(modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition(label = "skeleton")
    val alpha = transition.animateFloat(
        initialValue = 0.35f,
        targetValue = 0.7f,
        animationSpec = infiniteRepeatable(tween(800, easing = LinearEasing), RepeatMode.Reverse),
        label = "skeletonAlpha",
    )
    Box(
        modifier = modifier.background(Color(0xFF2A2A34).copy(alpha = alpha.value), RoundedCornerShape(6.dp))
    )
}

/** A card-shaped placeholder: artwork block with two text lines below. */
@Composable
fun SkeletonCard(modifier: Modifier = Modifier, isLandscape: Boolean = true) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        SkeletonBox(Modifier.fillMaxWidth().aspectRatio(if (isLandscape) 16f / 9f else 2f / 3f))
        SkeletonBox(Modifier.fillMaxWidth(0.8f).height(12.dp))
        SkeletonBox(Modifier.fillMaxWidth(0.5f).height(10.dp))
    }
}

/** A row placeholder: a title bar over [count] cards. */
@Composable
fun SkeletonRow(modifier: Modifier = Modifier, count: Int = 5, cardWidth: Dp = 220.dp) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        SkeletonBox(Modifier.width(180.dp).height(18.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            repeat(count) { SkeletonCard(Modifier.width(cardWidth)) }
        }
    }
}
