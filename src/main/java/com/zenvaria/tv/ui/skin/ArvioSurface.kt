/*
 * Provides the focusable card surface, an accent override the settings can supply, and a
 * remembered card shape. In ArvioFocusableSurface, focus is tracked locally through onFocusChanged
 * and press state comes from the interaction source shared with combinedClickable. Together they
 * choose a scale, which is either animated or set at once through graphicsLayer. Modifier order
 * matters: the shadow comes before the clip so it is not cut off, then background and border
 * inside the clip, then the focus and click handling.
 */
package com.zenvaria.tv.ui.skin

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** An accent colour chosen in settings; null keeps each screen's own colour. */
val LocalAccentColorOverride = compositionLocalOf<Color?> { null }

/** The rounded shape of a card with the given corner radius. */
@Composable
fun rememberArvioCardShape(radius: Dp): Shape = remember(radius) { RoundedCornerShape(radius) }

/**
 * A clickable, focusable surface for cards: it scales up when focused, scales down while pressed,
 * draws a focus outline (always when [isSelected]) with an optional glow, and passes the focus
 * state to its content.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ArvioFocusableSurface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onFocusChanged: (Boolean) -> Unit = {},
    onLongClick: (() -> Unit)? = null,
    shape: Shape = RoundedCornerShape(ArvioSkin.radius.md),
    color: Color = ArvioSkin.colors.surface,
    focusedScale: Float = 1.05f,
    pressedScale: Float = 0.97f,
    borderWidth: Dp = 2.dp,
    focusOutlineColor: Color = ArvioSkin.colors.focusOutline,
    focusGlowAlpha: Float = 0.4f,
    showFocusGlow: Boolean = false,
    elevateOnFocus: Boolean = true,
    animateFocus: Boolean = true,
    isSelected: Boolean = false,
    content: @Composable BoxScope.(isFocused: Boolean) -> Unit,
) {
    // The content lambda and the outline read this local value, so a caller learns of focus
    // changes only through onFocusChanged.
    var isFocused by remember { mutableStateOf(false) }
    // combinedClickable emits press interactions into this remembered source, and the next line
    // turns them into state.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Pressed wins over focused, so with the defaults a focused card that is pressed shrinks to
    // 0.97 instead of staying at 1.05.
    val targetScale = when {
        isPressed -> pressedScale
        isFocused -> focusedScale
        else -> 1f
    }
    val scale = if (animateFocus) animateFloatAsState(targetScale, label = "arvioSurfaceScale").value else targetScale
    // isSelected keeps the border on without focus, while the shadow and the scale still follow
    // focus alone.
    val outlined = isFocused || isSelected
    Box(
        modifier = modifier
            .graphicsLayer {
                // Scaling in graphicsLayer does not change the layout size, so a grown card
                // overlaps its neighbours rather than pushing them aside.
                scaleX = scale
                scaleY = scale
            }
            .then(
                if (isFocused && elevateOnFocus) {
                    // With showFocusGlow, both shadow colours become the outline colour at
                    // focusGlowAlpha; otherwise they are black.
                    Modifier.shadow(
                        elevation = 12.dp,
                        shape = shape,
                        ambientColor = if (showFocusGlow) focusOutlineColor.copy(alpha = focusGlowAlpha) else Color.Black,
                        spotColor = if (showFocusGlow) focusOutlineColor.copy(alpha = focusGlowAlpha) else Color.Black,
                    )
                } else {
                    Modifier
                }
            )
            .clip(shape)
            .background(color, shape)
            .then(if (outlined) Modifier.border(borderWidth, focusOutlineColor, shape) else Modifier)
            .onFocusChanged {
                // Only a real change is stored and passed on, so a repeated focus event with the
                // same value does not call onFocusChanged again.
                if (it.isFocused != isFocused) {
                    isFocused = it.isFocused
                    onFocusChanged(it.isFocused)
                }
            }
            .combinedClickable(
                interactionSource = interactionSource,
                indication = null,
                onLongClick = onLongClick,
                onClick = onClick,
            ),
    ) {
        content(isFocused)
    }
}
