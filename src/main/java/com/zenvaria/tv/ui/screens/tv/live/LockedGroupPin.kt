/*
 * Gates locking and unlocking a live category behind the current profile's PIN.
 * requestCategoryLockToggle shows nothing itself: it only writes caller-owned MutableState, either
 * raising the missing-PIN flag or storing a pending LockedGroupPinAction. LockedGroupPinDialog
 * compares the typed digits with profile.pin and hands the same action back through onConfirmed. A
 * mismatch is reported through its error state. MissingProfilePinDialog is a single-button notice
 * with focus placed on that button.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.ui.screens.profile.DialogButton
import com.zenvaria.tv.ui.screens.profile.DialogField
import com.zenvaria.tv.ui.screens.profile.DialogPanel
import com.zenvaria.tv.ui.theme.Pink

/** A lock or unlock of the category [id] (of kind [type]) that waits for the profile PIN. */
data class LockedGroupPinAction(val type: String, val id: String, val unlock: Boolean)

/**
 * Asks for the PIN before a category is locked or unlocked; a profile without a PIN gets the
 * dialog that says one is needed.
 */
fun requestCategoryLockToggle(
    currentProfile: Profile?,
    showMissingProfilePinDialog: MutableState<Boolean>,
    lockedGroupPinError: MutableState<String?>,
    pendingLockedGroupAction: MutableState<LockedGroupPinAction?>,
    type: String,
    id: String,
    unlock: Boolean,
) {
    /**
     * The safe call makes a null profile, a null PIN and an empty PIN all take this branch. The
     * pending action is left as it was, so no PIN prompt is started.
     */
    if (currentProfile?.pin.isNullOrEmpty()) {
        showMissingProfilePinDialog.value = true
        return
    }
    /**
     * Clears any earlier error, so a wrong-PIN message from a previous attempt is not carried into
     * the new prompt.
     */
    lockedGroupPinError.value = null
    /**
     * A non-null value here is the only signal for a PIN prompt. A second call before confirmation
     * replaces the earlier pending action.
     */
    pendingLockedGroupAction.value = LockedGroupPinAction(type, id, unlock)
}

/** The PIN of [profile] for [action]; [onConfirmed] runs on the right PIN, a wrong one is refused with [error]. */
@Composable
fun LockedGroupPinDialog(
    profile: Profile,
    action: LockedGroupPinAction,
    error: MutableState<String?>,
    onConfirmed: (LockedGroupPinAction) -> Unit,
    onDismiss: () -> Unit,
) {
    // The typed PIN starts empty each time the dialog enters composition.
    val pin = remember { mutableStateOf("") }
    val requester = remember { FocusRequester() }
    // Resolved here because stringResource can only be called during composition, while submit
    // runs later from a click.
    val wrongPin = stringResource(R.string.profile_pin_wrong)
    // Compares strings exactly. On a match it clears the error and calls onConfirmed. On a
    // mismatch it sets the error and empties the field. The dialog never closes itself; that is
    // left to onConfirmed or onDismiss.
    val submit = {
        if (pin.value == profile.pin) {
            error.value = null
            onConfirmed(action)
        } else {
            error.value = wrongPin
            pin.value = ""
        }
    }
    // Takes the text after the first "::", so "live::News" shows "News". An id without "::" is
    // shown whole.
    val group = action.id.substringAfter("::")
    DialogPanel(stringResource(if (action.unlock) R.string.live_group_pin_unlock else R.string.live_group_pin_lock, group), onDismiss) {
        val focused = remember { mutableStateOf(false) }
        // Input keeps only digits, so typing "1a2" stores "12". Any non-empty entry clears the
        // error, but emptying the field leaves it shown.
        DialogField(
            stringResource(R.string.profile_pin),
            pin.value,
            { value -> pin.value = value.filter(Char::isDigit); if (pin.value.isNotEmpty()) error.value = null },
            Modifier.focusRequester(requester).onFocusChanged { focused.value = it.isFocused },
            focused.value,
            isPin = true,
        )
        // The error line exists only while the error is non-null.
        error.value?.let { Text(it, color = Pink, fontSize = 13.sp) }
        Spacer(Modifier.height(20.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            val okFocused = remember { mutableStateOf(false) }
            // Each button keeps its own focus flag, which DialogButton uses for its focused look.
            // OK runs the same submit as above.
            DialogButton(stringResource(R.string.live_action_ok), okFocused.value, Modifier.onFocusChanged { okFocused.value = it.isFocused }) { submit() }
            val cancelFocused = remember { mutableStateOf(false) }
            DialogButton(stringResource(R.string.action_cancel), cancelFocused.value, Modifier.onFocusChanged { cancelFocused.value = it.isFocused }, onDismiss)
        }
    }
    // Runs once after the first composition and puts focus on the PIN field. runCatching drops the
    // failure if the requester is not yet attached.
    LaunchedEffect(Unit) { runCatching { requester.requestFocus() } }
}

/** Locking a group needs a PIN on the profile; this says so. */
@Composable
fun MissingProfilePinDialog(onDismiss: () -> Unit) {
    val requester = remember { FocusRequester() }
    DialogPanel(stringResource(R.string.live_group_pin_missing), onDismiss) {
        val focused = remember { mutableStateOf(false) }
        DialogButton(stringResource(R.string.live_action_ok), focused.value, Modifier.focusRequester(requester).onFocusChanged { focused.value = it.isFocused }, onDismiss)
    }
    // Focus goes to the only button, so pressing OK on the remote dismisses at once.
    LaunchedEffect(Unit) { runCatching { requester.requestFocus() } }
}
