/*
 * Shows a skip button over the player for the current intro, recap or outro interval, and runs the
 * skip on click or on the remote's center or Enter key. The caller owns everything that decides
 * visibility and focus. It passes the interval, the dismissed flag and the FocusRequester it uses
 * to move focus here, and the button only tracks whether it is focused to pick its colours.
 */
package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.R
import com.zenvaria.tv.data.repository.SkipInterval
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/**
 * "Skip Intro / Recap / Outro" while playback is inside [interval] and the user has not
 * dismissed it; Enter runs [onSkip]. Up on the remote focuses it through [focusRequester].
 */
@JvmName("skipIntroButton")
@Composable
fun TvSkipIntroButton(
    interval: SkipInterval?,
    dismissed: Boolean,
    controlsVisible: Boolean,
    onSkip: () -> Unit,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    AnimatedVisibility(visible = interval != null && !dismissed, modifier = modifier, enter = fadeIn(), exit = fadeOut()) {
        // Lives inside AnimatedVisibility, so it starts false again each time the button
        // reappears.
        var focused by remember { mutableStateOf(false) }
        // The type is matched case-insensitively: "RECAP" gives recap; "outro", "ed" or "mixed-ed"
        // give outro; any other type, or a null one, gives intro.
        val label = when (interval?.type?.lowercase()) {
            "recap" -> R.string.player_skip_recap
            "outro", "ed", "mixed-ed" -> R.string.player_skip_outro
            else -> R.string.player_skip_intro
        }
        // The bottom padding rises from 48 to 150 dp while the controls are visible, keeping the
        // button clear of them. focusRequester and onFocusChanged come before focusable, so they
        // apply to this focus target.
        Text(
            stringResource(label),
            style = ZenvariaTypography.label,
            color = if (focused) Color.Black else Color.White,
            modifier = Modifier
                .padding(end = 48.dp, bottom = if (controlsVisible) 150.dp else 48.dp)
                .focusRequester(focusRequester)
                .onFocusChanged { focused = it.isFocused }
                .onKeyEvent { event ->
                    if (event.type == KeyEventType.KeyDown && (event.key == Key.DirectionCenter || event.key == Key.Enter)) {
                        // Only a key-down of center or Enter runs the skip and is consumed; other
                        // keys, such as directions, return false and pass on.
                        onSkip()
                        true
                    } else {
                        false
                    }
                }
                .focusable()
                .background(if (focused) Color.White else Color.Black.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
                .border(1.dp, Color.White.copy(alpha = 0.7f), RoundedCornerShape(8.dp))
                .clickable(onClick = onSkip)
                .padding(horizontal = 20.dp, vertical = 10.dp)
        )
    }
}
