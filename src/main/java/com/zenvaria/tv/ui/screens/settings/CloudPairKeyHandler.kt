/*
 * Shows the pair code with two buttons, Cancel and e-mail sign-in, both lit from one focus index
 * that CloudPairKeyHandler changes. The handler sits on the focusable Box as a preview key
 * listener, so it sees each remote key first. Left and Right pick a button, Enter runs it, and
 * Back dismisses from either button.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.screens.profile.DialogButton
import com.zenvaria.tv.ui.screens.profile.DialogPanel
import com.zenvaria.tv.ui.theme.TextPrimary

/** The cloud pair code while it is polled: Cancel (or Back) stops it, the other button opens the e-mail dialog. */
@Composable
internal fun CloudPairDialog(code: String, onDismiss: () -> Unit, onUseEmailPassword: () -> Unit) {
    // Focus starts on Cancel, so pressing Enter right after opening dismisses the dialog.
    val focus = remember { mutableIntStateOf(0) }
    val requester = remember { FocusRequester() }
    // Focus is requested once, on entering composition, so the Box receives the keys; any failure
    // is swallowed.
    LaunchedEffect(Unit) { runCatching { requester.requestFocus() } }
    Box(Modifier.onPreviewKeyEvent(CloudPairKeyHandler(onDismiss, onUseEmailPassword, focus)).focusRequester(requester).focusable()) {
        DialogPanel(stringResource(R.string.settings_cloud_account), onDismiss) {
            // The code is inserted into the formatted string resource.
            Text(stringResource(R.string.settings_pair_code, code), color = TextPrimary, fontSize = 24.sp)
            Spacer(Modifier.height(16.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                DialogButton(stringResource(R.string.settings_cancel), focus.intValue == 0, Modifier, onDismiss)
                DialogButton(stringResource(R.string.settings_cloud_email_sign_in), focus.intValue == 1, Modifier, onUseEmailPassword)
            }
        }
    }
}

// Focus indices: 0 dismiss, 1 use email and password.
private class CloudPairKeyHandler(
    private val onDismiss: () -> Unit,
    private val onUseEmailPassword: () -> Unit,
    private val focusedIndex: MutableIntState
) : (KeyEvent) -> Boolean {
    /**
     * Consumed keys return true. Anything else, including Up, Down and key-up events, returns
     * false and goes on.
     */
    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (keyEvent.type != KeyEventType.KeyDown) return false
        return when (keyEvent.key) {
            Key.Back, Key.Escape -> {
                onDismiss()
                true
            }
            // Left and Right set the index outright instead of stepping, so repeated presses stay
            // on the end button.
            Key.DirectionLeft -> {
                focusedIndex.intValue = 0
                true
            }
            Key.DirectionRight -> {
                focusedIndex.intValue = 1
                true
            }
            Key.Enter, Key.DirectionCenter -> {
                // Enter on Cancel acts the same as Back.
                when (focusedIndex.intValue) {
                    0 -> {
                        onDismiss()
                        true
                    }
                    1 -> {
                        onUseEmailPassword()
                        true
                    }
                    else -> false
                }
            }
            else -> false
        }
    }
}
