/*
 * Draws the PIN dialog for a locked profile and runs the check through a few remembered flags.
 * Typing goes through onPinValueChanged, which filters the text and, once the PIN is full, raises
 * submitted and checking. The Open button raises submitted directly. A LaunchedEffect keyed on
 * submitted then calls onSubmit once, clears the field and shows an error on a wrong PIN, and
 * lowers checking so that another attempt can start.
 */
package com.zenvaria.tv.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.ui.theme.Pink

/**
 * Asks for the PIN of a locked [profile]. The PIN is checked when all its digits are in or on
 * "Open"; [onSubmit] says whether it matched, and a wrong one is cleared with a message.
 */
@Composable
fun PinEntryDialog(profile: Profile, onSubmit: (String) -> Boolean, onDismiss: () -> Unit) {
    val pin = remember { mutableStateOf("") }
    val error = remember { mutableStateOf(false) }
    // submitted is the trigger the effect watches; checking blocks a second auto-submit while a
    // check is pending.
    val submitted = remember { mutableStateOf(false) }
    val checking = remember { mutableStateOf(false) }
    val fieldRequester = remember { FocusRequester() }
    val openRequester = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // Runs once, on first composition, to focus the PIN field and raise the software keyboard.
    LaunchedEffect(Unit) { focusAndShowKeyboard(fieldRequester, keyboard) }
    LaunchedEffect(submitted.value) {
        // The effect also reruns when submitted drops back to false; this return makes that run do
        // nothing.
        if (!submitted.value) return@LaunchedEffect
        // Lowered before onSubmit is called, so that the next true is a change and starts the
        // effect again.
        submitted.value = false
        if (!onSubmit(pin.value)) {
            error.value = true
            // The PIN is cleared directly rather than through onPinValueChanged, so the error
            // message stays until the user types a digit.
            pin.value = ""
        }
        checking.value = false
    }
    DialogPanel(stringResource(R.string.profile_enter_pin, profile.name), onDismiss) {
        // The field is drawn as focused only while this holds 1.
        val fieldFocused = remember { mutableIntStateOf(0) }
        // Pressing down from the field moves focus to Open through focusProperties.
        DialogField(stringResource(R.string.profile_pin), pin.value,
            { value -> onPinValueChanged(true, pin, error, submitted, checking, value) },
            Modifier.focusRequester(fieldRequester).focusProperties { down = openRequester }.onFocusChanged(unnamed.IntStateCallback(fieldFocused, 4) as (FocusState) -> Unit),
            fieldFocused.intValue == 1, isPin = true)
        if (error.value) Text(stringResource(R.string.profile_pin_wrong), color = Pink, fontSize = 13.sp)
        Spacer(Modifier.height(20.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            val openFocused = remember { mutableIntStateOf(0) }
            // Open sets submitted without checking the checking flag, so it can submit a PIN
            // shorter than PIN_LENGTH.
            DialogButton(stringResource(R.string.profile_open), openFocused.intValue == 1,
                Modifier.focusRequester(openRequester).onFocusChanged(unnamed.IntStateCallback(openFocused, 5) as (FocusState) -> Unit)) { submitted.value = true }
            val cancelFocused = remember { mutableIntStateOf(0) }
            DialogButton(stringResource(R.string.profile_cancel), cancelFocused.intValue == 1,
                Modifier.onFocusChanged(unnamed.IntStateCallback(cancelFocused, 5) as (FocusState) -> Unit), onDismiss)
        }
    }
}

fun focusAndShowKeyboard(focusRequester: FocusRequester, keyboard: SoftwareKeyboardController?): Any {
    // A requester that is not yet attached throws, and runCatching swallows it; with a null
    // keyboard controller no keyboard is shown.
    runCatching { focusRequester.requestFocus() }
    keyboard?.show()
    return Unit
}

/**
 * New text in the PIN field: digits only, up to [PIN_LENGTH]; typing clears the error, and
 * with [autoSubmit] a complete PIN is checked at once (unless a check is already running).
 */
fun onPinValueChanged(
    autoSubmit: Boolean,
    pin: MutableState<String>,
    error: MutableState<Boolean>,
    submitted: MutableState<Boolean>,
    checking: MutableState<Boolean>,
    value: String
): Any {
    // Non-digits are dropped before the length cap, so typing "12a3" keeps "123".
    pin.value = value.filter(Char::isDigit).take(PIN_LENGTH)
    // An empty result leaves the error in place, so clearing the field does not hide the message.
    if (pin.value.isNotEmpty()) error.value = false
    // Auto-submit fires only at the exact length and only when no check is pending, so one full
    // PIN starts at most one check.
    if (autoSubmit && pin.value.length == PIN_LENGTH && !checking.value) {
        checking.value = true
        submitted.value = true
    }
    return Unit
}

/**
 * Stores 1 while focused and 0 otherwise, the values the dialog's focus checks compare against;
 * onKeypadFocusChanged below does the same.
 */
fun onPinFieldFocusChanged(state: MutableIntState, focusState: FocusState): Any {
    state.intValue = if (focusState.isFocused) 1 else 0
    return Unit
}

fun onKeypadFocusChanged(state: MutableIntState, focusState: FocusState): Any {
    state.intValue = if (focusState.isFocused) 1 else 0
    return Unit
}
