package com.zenvaria.tv.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import kotlinx.coroutines.delay

/** Closes the screensaver and starts the idle clock again. */
fun dismissScreensaver(visible: MutableState<Boolean>, lastInteractionMs: MutableState<Long>): Any {
    visible.value = false
    lastInteractionMs.value = android.os.SystemClock.elapsedRealtime()
    return Unit
}

/**
 * A slideshow of backdrops after the app has been idle. Any key press or tap calls [onDismiss]
 * and is swallowed, so it does not also act on the screen beneath.
 */
@Composable
fun Screensaver(
    visible: Boolean,
    items: List<MediaItem>,
    onDismiss: () -> Unit,
    slideMs: Long = 8000L,
) {
    AnimatedVisibility(visible = visible, enter = fadeIn(tween(800)), exit = fadeOut(tween(400))) {
        val focusRequester = remember { FocusRequester() }
        var index by remember { mutableIntStateOf(0) }
        val slides = items.filter { !it.backdrop.isNullOrBlank() }
        LaunchedEffect(slides.size) {
            while (slides.size > 1) {
                delay(slideMs)
                index = (index + 1) % slides.size
            }
        }
        LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .focusRequester(focusRequester)
                .onPreviewKeyEvent {
                    if (it.type == KeyEventType.KeyDown) onDismiss()
                    true
                }
                .focusable()
                .clickable(onClick = onDismiss),
        ) {
            val slide = slides.getOrNull(index % slides.size.coerceAtLeast(1))
            if (slide != null) {
                AsyncImage(model = slide.backdrop, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
                Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f)))))
                Column(Modifier.align(Alignment.BottomStart).padding(48.dp)) {
                    Text(text = slide.title, style = ZenvariaTypography.heroTitle, color = TextPrimary)
                    if (slide.year.isNotBlank()) Text(text = slide.year, style = ZenvariaTypography.body, color = TextPrimary.copy(alpha = 0.8f))
                }
            }
        }
    }
}
