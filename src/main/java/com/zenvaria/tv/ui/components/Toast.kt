/*
 * Shows a short message pinned to the bottom centre of the screen, with an icon and a border
 * tinted by its ToastType. A LaunchedEffect keyed on visibility and message waits durationMs and
 * then calls the latest onDismiss. The toast never hides itself: it disappears only when the
 * caller passes visible = false, usually from inside onDismiss. AnimatedVisibility slides the card
 * in from, and back out to, one card height below its resting place, with a fade on both.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.zenvaria.tv.ui.screens.home.ToastType
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.backgroundElevated
import kotlinx.coroutines.delay

/** Slide-in start: the toast comes up from its own full height below. */
fun keepInt(fullHeight: Int): Int = fullHeight

/** Slide-out end: the toast leaves by its own full height downward. */
fun keepIndex(fullHeight: Int): Int = fullHeight

/**
 * Each ToastType maps to one fixed accent colour. The border uses it at 70% alpha and the icon
 * uses it as its tint. The when is exhaustive, so a new ToastType will not compile until it gets a
 * colour here and an icon below.
 */
private fun ToastType.accent(): Color = when (this) {
    ToastType.SUCCESS -> Color(0xFF2ECC71)
    ToastType.ERROR -> Color(0xFFE74C3C)
    ToastType.INFO -> Color(0xFF3498DB)
}

/**
 * A short message at the bottom of the screen, coloured by [type]. While [visible] it stays for
 * [durationMs], then calls [onDismiss]; a new [message] restarts the timer.
 */
@Composable
fun Toast(
    message: String,
    type: ToastType,
    visible: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    durationMs: Long = 3000L,
) {
    // The running timer calls whichever onDismiss the latest recomposition passed. Because of
    // this, a new lambda instance on recomposition does not restart the delay.
    val currentOnDismiss = rememberUpdatedState(onDismiss)
    // A change to visible or message cancels the pending delay and starts over, so a new message
    // gets a full durationMs. Changing only durationMs or type does not restart the timer.
    LaunchedEffect(visible, message) {
        if (visible) {
            // Turning invisible cancels this coroutine, so onDismiss does not fire for a toast
            // that is already hidden. With 3000 ms, a message shown at t=0 and replaced at t=2000
            // is dismissed at t=5000.
            delay(durationMs)
            currentOnDismiss.value()
        }
    }
    // The full-size Box only anchors the card at BottomCenter. The 48 dp bottom padding on the Row
    // lifts the card off the screen edge.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        // keepInt and keepIndex both return the full height, so the card enters from, and exits
        // to, exactly its own height below.
        AnimatedVisibility(
            visible = visible,
            enter = slideInVertically(initialOffsetY = ::keepInt) + fadeIn(),
            exit = slideOutVertically(targetOffsetY = ::keepIndex) + fadeOut(),
        ) {
            val accent = type.accent()
            val shape = RoundedCornerShape(12.dp)
            // Modifier order matters here. The first padding sits outside the background and acts
            // as a margin. Background and border share the 12 dp shape, and the second padding is
            // inside the border. The test tag follows the type name, so ERROR gives toast_error.
            Row(
                modifier = Modifier
                    .padding(bottom = 48.dp)
                    .widthIn(max = 560.dp)
                    .background(backgroundElevated, shape)
                    .border(1.dp, accent.copy(alpha = 0.7f), shape)
                    .padding(horizontal = 18.dp, vertical = 12.dp)
                    .testTag("toast_${type.name.lowercase()}"),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon has no content description; the message text alone carries the meaning.
                Icon(
                    imageVector = when (type) {
                        ToastType.SUCCESS -> Icons.Filled.CheckCircle
                        ToastType.ERROR -> Icons.Filled.Error
                        ToastType.INFO -> Icons.Filled.Info
                    },
                    contentDescription = null,
                    tint = accent,
                    modifier = Modifier.size(20.dp),
                )
                Text(text = message, style = ZenvariaTypography.body, color = TextPrimary)
            }
        }
    }
}
