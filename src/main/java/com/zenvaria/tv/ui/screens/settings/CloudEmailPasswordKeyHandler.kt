/*
 * Shows the e-mail and password dialog and drives it from the remote with one focus index. That
 * index is shared by the fields, the buttons and CloudEmailPasswordKeyHandler. The handler runs as
 * a preview key listener on the outer Box and moves the index between the two fields (0, 1), the
 * button row (2 to 4) and Privacy (5). It fires the matching action on Enter. Each change of the
 * index reruns a focus request, and every highlight drawn is just a comparison with that index.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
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
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.screens.profile.DialogButton
import com.zenvaria.tv.ui.screens.profile.DialogField
import com.zenvaria.tv.ui.screens.profile.DialogPanel

/**
 * The cloud account by e-mail: the two fields, then Cancel, Sign in, Create account and Privacy,
 * moved through by [CloudEmailPasswordKeyHandler]; [onSubmit] takes e-mail, password and whether
 * to create the account.
 */
@Composable
internal fun CloudEmailPasswordDialog(onDismiss: () -> Unit, onSubmit: (String, String, Boolean) -> Unit, onOpenPrivacy: () -> Unit) {
    // The e-mail text is at 0 and the password at 1, matching the field order below and the
    // argument order of onSubmit.
    val values = remember { List(2) { mutableStateOf("") } }
    val focus = remember { mutableIntStateOf(0) }
    // The fields take the focus themselves; on the buttons the dialog holds it.
    val requesters = remember { List(3) { FocusRequester() } }
    // This reruns on every index change. Indices 2 to 5 all clamp to requesters[2], the Box, and
    // runCatching swallows a failed focus request.
    LaunchedEffect(focus.intValue) { runCatching { requesters[focus.intValue.coerceAtMost(2)].requestFocus() } }
    // Submitting always closes the dialog right after handing over the values.
    val submit = { create: Boolean -> onSubmit(values[0].value, values[1].value, create); onDismiss() }
    val buttons = listOf(R.string.settings_cancel to onDismiss, R.string.login_sign_in to { submit(false) },
        R.string.settings_cloud_create_account to { submit(true) }, R.string.settings_privacy to onOpenPrivacy)
    // As a preview listener, the Box sees keys before a focused field does, so arrow keys are
    // taken here even while typing.
    Box(Modifier.onPreviewKeyEvent(CloudEmailPasswordKeyHandler(onDismiss, buttons[1].second, buttons[2].second, onOpenPrivacy, focus))
        .focusRequester(requesters[2]).focusable()) {
        DialogPanel(stringResource(R.string.settings_cloud_account), onDismiss) {
            listOf(R.string.settings_email, R.string.settings_password).forEachIndexed { i, label ->
                DialogField(stringResource(label), values[i].value, { values[i].value = it }, Modifier.focusRequester(requesters[i]), focus.intValue == i)
                Spacer(Modifier.height(10.dp))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Button i is highlighted at index i + 2: Cancel is 2, Sign in is 3 and Create
                // account is 4.
                buttons.take(3).forEachIndexed { i, (label, action) -> DialogButton(stringResource(label), focus.intValue == i + 2, Modifier, action) }
            }
            DialogButton(stringResource(R.string.settings_privacy), focus.intValue == 5, Modifier.padding(top = 12.dp), onOpenPrivacy)
        }
    }
}

// Focus indices: 2 cancel, 3 sign in, 4 create account, 5 privacy.
private class CloudEmailPasswordKeyHandler(
    private val onDismiss: () -> Unit,
    private val onSignIn: () -> Unit,
    private val onCreateAccount: () -> Unit,
    private val onOpenPrivacy: () -> Unit,
    private val focusedIndex: MutableIntState
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Only key-down is handled, and key-up events pass on untouched.
        if (keyEvent.type != KeyEventType.KeyDown) return false
        return when (keyEvent.key) {
            Key.Back, Key.Escape -> {
                onDismiss()
                true
            }
            Key.DirectionUp -> {
                // Up from any button in the row goes to the password field, and Up from Privacy
                // goes to Sign in.
                focusedIndex.intValue = when (focusedIndex.intValue) {
                    1 -> 0
                    2, 3, 4 -> 1
                    5 -> 3
                    else -> focusedIndex.intValue
                }
                true
            }
            Key.DirectionDown -> {
                // Down from any button in the row lands on Privacy. Down at Privacy stays put but
                // is still consumed.
                focusedIndex.intValue = when (focusedIndex.intValue) {
                    0 -> 1
                    1 -> 2
                    2, 3, 4 -> 5
                    else -> focusedIndex.intValue
                }
                true
            }
            Key.DirectionLeft -> {
                // Left and Right only move inside the button row; for example, Right from 4 stays
                // on 4.
                focusedIndex.intValue = when (focusedIndex.intValue) {
                    3 -> 2
                    4 -> 3
                    else -> focusedIndex.intValue
                }
                true
            }
            Key.DirectionRight -> {
                focusedIndex.intValue = when (focusedIndex.intValue) {
                    2 -> 3
                    3 -> 4
                    else -> focusedIndex.intValue
                }
                true
            }
            Key.Enter, Key.DirectionCenter -> {
                // On a field (0 or 1), Enter returns false, so the key is left for the field.
                when (focusedIndex.intValue) {
                    2 -> {
                        onDismiss()
                        true
                    }
                    3 -> {
                        onSignIn()
                        true
                    }
                    4 -> {
                        onCreateAccount()
                        true
                    }
                    5 -> {
                        onOpenPrivacy()
                        true
                    }
                    else -> false
                }
            }
            else -> false
        }
    }
}
