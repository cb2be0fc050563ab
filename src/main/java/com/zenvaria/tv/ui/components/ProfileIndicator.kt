/*
 * Draws a round avatar for a profile: its initial on a colour picked from a fixed six-colour
 * palette by the profile id. A white ring shows when the avatar is selected or focused. Focus is
 * tracked in a remembered int state, 1 for focused and 0 otherwise. That state is handed to the
 * focus-change callback and read by the ring check. onIndicatorFocusChanged applies the same 0/1
 * rule to any int state it is given.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/** Avatar colours; a profile keeps its colour, picked from its id. */
private val profileColors = listOf(
    Color(0xFFE5487F), Color(0xFF3498DB), Color(0xFF2ECC71), Color(0xFFF39C12), Color(0xFF9B59B6), Color(0xFF1ABC9C),
)

/**
 * floorMod keeps the index in 0..5 even for a negative hash code; for example, a hash of -7 maps
 * to 5 rather than -7.
 */
fun profileColor(profile: Profile): Color = profileColors[Math.floorMod(profile.id.hashCode(), profileColors.size)]

/** 1 while the indicator has focus, 0 otherwise. */
fun onIndicatorFocusChanged(focused: MutableIntState, state: FocusState): Any {
    // Only isFocused counts, so an indicator that merely contains a focused child reads as 0.
    focused.intValue = if (state.isFocused) 1 else 0
    return Unit
}

/**
 * The active profile's round avatar in the top bar: its initial on its colour, ringed when
 * focused or [isSelected]. A click switches profile.
 */
@Composable
fun ProfileIndicator(
    profile: Profile,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 36.dp,
    isSelected: Boolean = false,
) {
    // An int state rather than a boolean, where 1 means focused. It starts at 0 and is discarded
    // when the avatar leaves composition.
    val focused = remember { mutableIntStateOf(0) }
    val ringed = isSelected || focused.intValue == 1
    // The border comes before the background in the chain, so the ring is painted over the edge of
    // the filled circle.
    Box(
        modifier = modifier
            .size(size)
            .onFocusChanged(unnamed.IntStateCallback(focused, 14) as (FocusState) -> Unit)
            .then(if (ringed) Modifier.border(2.dp, Color.White, CircleShape) else Modifier)
            .background(profileColor(profile), CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Shows the first character of the trimmed name in upper case, or ? for a blank name. The
        // font is 42% of the avatar size, so 36 dp gives about 15.1 sp.
        Text(
            text = profile.name.trim().take(1).uppercase().ifEmpty { "?" },
            style = ZenvariaTypography.label.copy(fontSize = (size.value * 0.42f).sp),
            color = Color.White,
        )
    }
}
