/*
 * Renders the seek-preview card as a rounded 16:9 box that fades in only while a decoded frame is
 * present. The frame is cropped to fill the box, and the seek position is labelled as m:ss or
 * h:mm:ss by formatPreviewTime.
 */
package com.zenvaria.tv.ui.screens.player.preview

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The seek-preview card: the decoded [frame] when there is one (a dark card without), with the
 * time of [positionMs] beneath.
 */
@Composable
fun ReadySeekPreview(
    frame: SeekPreviewFrame?,
    positionMs: Long,
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    cornerRadius: Dp = 8.dp,
) {
    // Both conditions must hold, so a null frame hides the card even when visible is true; fadeIn
    // and fadeOut animate each change.
    AnimatedVisibility(visible = visible && frame != null, modifier = modifier, enter = fadeIn(), exit = fadeOut()) {
        val shape = RoundedCornerShape(cornerRadius)
        // Clipping to the same shape keeps the cropped image inside the rounded corners.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(shape)
                .background(Color(0xFF111111), shape)
        ) {
            // Content keeps composing through the fade-out, so frame may already be null here,
            // leaving only the dark box and the time.
            if (frame != null) {
                // Keyed on frame, so the bitmap is wrapped once per new frame rather than on every
                // recomposition.
                val image = remember(frame) { frame.bitmap.asImageBitmap() }
                Image(image, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            }
            Text(
                text = formatPreviewTime(positionMs),
                color = Color.White,
                fontSize = 12.sp,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(4.dp))
                    .padding(horizontal = 6.dp, vertical = 2.dp)
            )
        }
    }
}

private fun formatPreviewTime(ms: Long): String {
    // Whole seconds, truncated, with negatives clamped to zero. For example, 3,725,000 ms gives
    // 3725 s, so h=1, m=2, s=5 and "1:02:05", while 65,000 ms gives "1:05".
    val total = (ms / 1000).coerceAtLeast(0)
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}
