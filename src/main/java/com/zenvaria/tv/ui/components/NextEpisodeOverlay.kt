/*
 * Renders a bottom-right card that fades in and out and is built only from caller-supplied values:
 * the next episode's still, an up-next caption with the remaining seconds, the title and label, a
 * draining bar and two buttons. The composable keeps no state of its own. The caller owns both the
 * countdown and the focus index and passes them back in on every recomposition. Each button
 * reports its own index through onFocusIndexChange before firing its action. The buttons'
 * highlight comes from the focusIndex parameter, not from Compose focus.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.skin.ArvioSkin
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.backgroundElevated

/**
 * The "up next" card near the end of an episode: the next episode's still, a countdown of
 * [countdown] of [countdownTotal] seconds, and two buttons, Play now (focus index 0) and Cancel
 * (index 1). The player's key handler moves [focusIndex]; taps work too.
 */
@Composable
fun NextEpisodeOverlay(
    visible: Boolean,
    title: String,
    episodeLabel: String,
    countdown: Int,
    episodeNumber: Int,
    backdropUrl: String?,
    countdownTotal: Int,
    focusIndex: Int,
    onFocusIndexChange: (Int) -> Unit,
    onPlay: () -> Unit,
    onDismiss: () -> Unit,
) {
    // AnimatedVisibility keeps the card composed while it fades out after visible turns false, so
    // the content still renders during the exit.
    AnimatedVisibility(visible = visible, enter = fadeIn(), exit = fadeOut()) {
        // The full-screen box exists only to pin the card to the bottom-right corner, 32 dp in
        // from both edges.
        Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.BottomEnd) {
            // The background is applied before the padding, so the 14 dp inset sits inside the
            // rounded panel. The test tag carries the episode number, so successive overlays can
            // be told apart.
            Column(
                modifier = Modifier
                    .width(340.dp)
                    .background(backgroundElevated.copy(alpha = 0.95f), RoundedCornerShape(14.dp))
                    .padding(14.dp)
                    .testTag("next_episode_overlay_$episodeNumber"),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The 16:9 frame keeps its size whether or not an image loads, showing the surface
                // colour as a placeholder.
                Box(
                    modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(10.dp))
                        .background(ArvioSkin.colors.surface),
                ) {
                    // A null, empty or whitespace-only URL skips the image request, leaving the
                    // plain frame.
                    if (!backdropUrl.isNullOrBlank()) {
                        AsyncImage(model = backdropUrl, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
                    }
                }
                // Negative countdown values are clamped to 0 before formatting, so a late tick
                // never shows a minus number.
                Text(text = stringResource(R.string.next_episode_up_next, countdown.coerceAtLeast(0)), style = ZenvariaTypography.caption, color = TextSecondary)
                Text(text = title, style = ZenvariaTypography.label, color = TextPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(text = episodeLabel, style = ZenvariaTypography.body, color = TextPrimary, maxLines = 1)
                // The bar drains as the countdown falls: 7 of 10 seconds gives 0.7. A zero or
                // negative total yields 0 instead of dividing by zero, and out-of-range ratios are
                // clamped to 0..1.
                LinearProgressIndicator(
                    progress = { if (countdownTotal > 0) (countdown.toFloat() / countdownTotal).coerceIn(0f, 1f) else 0f },
                    modifier = Modifier.fillMaxWidth().height(3.dp),
                    color = ArvioSkin.colors.accent,
                    trackColor = Color.White.copy(alpha = 0.15f),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // A tap reports the button's index before calling the action, so the caller's
                    // focus index matches the button actually used.
                    OverlayButton(stringResource(R.string.next_episode_play_now), focusIndex == 0) {
                        onFocusIndexChange(0)
                        onPlay()
                    }
                    OverlayButton(stringResource(R.string.next_episode_cancel), focusIndex == 1) {
                        onFocusIndexChange(1)
                        onDismiss()
                    }
                }
            }
        }
    }
}

/**
 * A pill-shaped button styled only by the focused flag. When focused it is solid white with a
 * white border and black text. Otherwise it is a faint white fill with primary text. The flag is
 * also exposed as the selected semantics state.
 */
@Composable
private fun OverlayButton(label: String, focused: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(8.dp)
    Box(
        modifier = Modifier
            .background(if (focused) Color.White else Color.White.copy(alpha = 0.12f), shape)
            .then(if (focused) Modifier.border(1.dp, Color.White, shape) else Modifier)
            .clickable(onClick = onClick)
            .semantics { selected = focused }
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        // The text flips to black on the solid white focused fill to keep contrast.
        Text(text = label, style = ZenvariaTypography.label, color = if (focused) Color.Black else TextPrimary)
    }
}
