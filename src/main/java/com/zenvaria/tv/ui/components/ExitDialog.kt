/*
 * Asks before leaving the app, with a two-button dialog over a dimmed screen. Stay comes first and
 * takes focus when the dialog appears; Back and Stay both call onDismiss, and Exit calls
 * onConfirm. Focus is held inside the dialog panel so the D-pad cannot move to the screen behind
 * it.
 */
package com.zenvaria.tv.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.foundation.focusGroup
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.theme.BackgroundCard
import com.zenvaria.tv.ui.theme.TextPrimary

/** "Exit?" over the main screen: Exit leaves the app, Stay (or BACK) closes the dialog. Stay has focus first. */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ExitDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    BackHandler(onBack = onDismiss)
    val stayRequester = remember { FocusRequester() }
    // Runs once each time the dialog enters composition; runCatching absorbs the exception if the
    // requester is not attached yet.
    LaunchedEffect(Unit) { runCatching { stayRequester.requestFocus() } }
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)), contentAlignment = Alignment.Center) {
        // Cancelling focus exit stops D-pad moves at the panel's edges from leaving the focus
        // group, so focus cannot reach the screen underneath; this focus property needs the
        // experimental opt-in.
        Column(Modifier.focusProperties { exit = { FocusRequester.Cancel } }.focusGroup().background(BackgroundCard, RoundedCornerShape(16.dp)).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(stringResource(R.string.exit_title), color = TextPrimary, fontSize = 22.sp)
            Spacer(Modifier.height(20.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Stay is on the left and starts with focus, so pressing OK at once keeps the app
                // open.
                ExitButton(stringResource(R.string.exit_stay), Modifier.focusRequester(stayRequester), onDismiss)
                ExitButton(stringResource(R.string.exit_confirm), Modifier, onConfirm)
            }
        }
    }
}

/**
 * A button whose fill turns white with black text while focused, with its focus flag in a
 * remembered state that onFocusChanged updates.
 */
@Composable
private fun ExitButton(text: String, modifier: Modifier, onClick: () -> Unit) {
    val focused = remember { mutableStateOf(false) }
    Box(
        modifier
            .onFocusChanged { focused.value = it.isFocused }
            .background(if (focused.value) Color.White else Color.White.copy(alpha = 0.12f), RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 10.dp)
    ) { Text(text, color = if (focused.value) Color.Black else TextPrimary) }
}
