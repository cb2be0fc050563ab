/*
 * Builds the profile add/edit dialog and the shared pieces it is made of: a dimmed full-screen
 * panel that holds the remote's focus and closes on Back, labelled single-line text fields that
 * hand Up and Down to the focus manager, and flat buttons. ProfileEditDialog keeps the name, the
 * PIN and an error flag in its own state, seeded from the initial values. DialogField mirrors each
 * value into a TextFieldValue so the cursor can sit at the end. Each control's focus lives in a
 * MutableIntState that counts as focused when it holds 1, and that picks the border and button
 * colours. Saving goes through onSave, and only a true result closes the dialog via onDismiss.
 */
package com.zenvaria.tv.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.foundation.focusGroup
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zenvaria.tv.ProfileGlassUi
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.theme.Pink
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary

/**
 * Add or edit a profile: a name and an optional PIN. [onSave] refuses a blank name (false), and
 * the dialog then says so and stays open.
 */
@Composable
fun ProfileEditDialog(
    title: String,
    initialName: String,
    initialPin: String,
    onSave: (name: String, pin: String?) -> Boolean,
    onDismiss: () -> Unit
) {
    // remember has no key here, so these are seeded from initialName and initialPin only on first
    // composition; later changes to those parameters are not picked up while the dialog stays
    // composed.
    val name = remember { mutableStateOf(initialName) }
    val pin = remember { mutableStateOf(initialPin) }
    // Set when onSave returns false and cleared by the next edit of the name, so the warning shows
    // only until the user types again.
    val nameError = remember { mutableStateOf(false) }
    val nameRequester = remember { FocusRequester() }
    val saveRequester = remember { FocusRequester() }
    // Focus goes to the name field once, when the dialog first composes; runCatching keeps a
    // failing requestFocus, such as one on a requester not yet attached, from escaping the effect.
    LaunchedEffect(Unit) { runCatching { nameRequester.requestFocus() } }
    DialogPanel(title, onDismiss) {
        val nameFocused = remember { mutableIntStateOf(0) }
        // Editing the name also clears nameError. The field's border follows nameFocused holding
        // 1, the state handed to unnamed.IntStateCallback from onFocusChanged.
        DialogField(stringResource(R.string.profile_name), name.value, { name.value = it; nameError.value = false },
            Modifier.focusRequester(nameRequester).onFocusChanged(unnamed.IntStateCallback(nameFocused, 11) as (FocusState) -> Unit), nameFocused.intValue == 1)
        if (nameError.value) Text(stringResource(R.string.profile_name_required), color = Pink, fontSize = 13.sp)
        Spacer(Modifier.height(12.dp))
        val pinFocused = remember { mutableIntStateOf(0) }
        // Keeps only digits, at most PIN_LENGTH of them: typing into "12a" leaves "12", and
        // pasting "123456" leaves "1234". The focusProperties send Down from this field straight
        // to the Save button.
        DialogField(stringResource(R.string.profile_pin_optional), pin.value, { value -> pin.value = value.filter(Char::isDigit).take(PIN_LENGTH) },
            Modifier.focusProperties { down = saveRequester }.onFocusChanged(unnamed.IntStateCallback(pinFocused, 11) as (FocusState) -> Unit),
            pinFocused.intValue == 1, isPin = true)
        Spacer(Modifier.height(20.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            val confirmFocused = remember { mutableIntStateOf(0) }
            // saveRequester is the target that the PIN field's Down key moves to.
            DialogButton(stringResource(R.string.profile_save), confirmFocused.intValue == 1,
                Modifier.focusRequester(saveRequester).onFocusChanged(unnamed.IntStateCallback(confirmFocused, 12) as (FocusState) -> Unit)) {
                // An empty PIN is passed as null, meaning no PIN. Only a true result closes the
                // dialog; false shows the name-required message and keeps the typed values.
                if (onSave(name.value, pin.value.ifEmpty { null })) onDismiss() else nameError.value = true
            }
            val cancelFocused = remember { mutableIntStateOf(0) }
            // Cancel closes without calling onSave, so the edits held in name and pin are dropped
            // with the dialog.
            DialogButton(stringResource(R.string.profile_cancel), cancelFocused.intValue == 1,
                Modifier.onFocusChanged(unnamed.IntStateCallback(cancelFocused, 13) as (FocusState) -> Unit), onDismiss)
        }
    }
}

/**
 * Stores 1 while focusState is focused and 0 otherwise, the same encoding that the == 1 checks in
 * this file test; the returned Unit carries no information.
 */
fun onNameFieldFocusChanged(state: MutableIntState, focusState: FocusState): Any {
    state.intValue = if (focusState.isFocused) 1 else 0
    return Unit
}

/**
 * The same 1/0 mapping as onNameFieldFocusChanged.
 */
fun onConfirmFocusChanged(state: MutableIntState, focusState: FocusState): Any {
    state.intValue = if (focusState.isFocused) 1 else 0
    return Unit
}

fun onCancelFocusChanged(state: MutableIntState, focusState: FocusState): Any {
    state.intValue = if (focusState.isFocused) 1 else 0
    return Unit
}

/**
 * Upper bound applied by the PIN field's filter; shorter PINs, including an empty one, pass
 * through unchanged.
 */
internal const val PIN_LENGTH = 4

/** D-pad focus stays inside the dialog. */
@OptIn(ExperimentalComposeUiApi::class)
internal fun Modifier.trapFocus(): Modifier = focusProperties { exit = { FocusRequester.Cancel } }.focusGroup()

/**
 * A centred glass card over a dimmed screen; BACK closes it: the remote's Back key here (the focus
 * trap would take its key-down, so the BackHandler would never run), a touch device's back gesture
 * through the BackHandler.
 */
@Composable
internal fun DialogPanel(title: String, onDismiss: () -> Unit, content: @Composable () -> Unit) {
    androidx.activity.compose.BackHandler(onBack = onDismiss)
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)), contentAlignment = Alignment.Center) {
        // The preview handler consumes only Back key-downs and calls onDismiss; key-ups and all
        // other keys go on to the children. Of the 420 dp width, the 24 dp padding on each side
        // leaves 372 dp, the width DialogField uses.
        Column(
            ProfileGlassUi.glassColor(Modifier.onPreviewKeyEvent { (it.key == Key.Back && it.type == KeyEventType.KeyDown).also { back -> if (back) onDismiss() } }
                .trapFocus().width(420.dp), 0L, RoundedCornerShape(16.dp), 0, null)
                .background(Color(0xE6101826), RoundedCornerShape(16.dp))
                .padding(24.dp)
        ) {
            Text(title, color = TextPrimary, fontSize = 22.sp)
            Spacer(Modifier.height(16.dp))
            // content is laid out inside this Column under the title, so callers add fields and
            // buttons as plain children in order.
            content()
        }
    }
}

@Composable
internal fun DialogField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier,
    focused: Boolean,
    isPin: Boolean = false
) {
    // The focus manager is read here so that dpadLeavesField can move focus from inside the
    // field's key handler.
    val focusManager = LocalFocusManager.current
    Text(label, color = TextSecondary, fontSize = 13.sp)
    Spacer(Modifier.height(4.dp))
    // The cursor starts after the text, so typing adds to a name being edited.
    val field = remember { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }
    // Resyncs when the caller's value differs from what the field shows, for example after the PIN
    // filter rejects a character: the field holds "12a" while value is "12", so the field is reset
    // to "12" with the cursor at 2. Matching text keeps the user's own cursor and selection.
    if (field.value.text != value) field.value = TextFieldValue(value, TextRange(value.length))
    // onValueChange stores the full value locally first, then reports only the text to the caller,
    // which may change it; the next composition reconciles the two. PIN mode masks the characters
    // and asks for a numeric password keyboard.
    BasicTextField(
        value = field.value,
        onValueChange = { field.value = it; onValueChange(it.text) },
        singleLine = true,
        textStyle = TextStyle(color = TextPrimary, fontSize = 18.sp),
        cursorBrush = SolidColor(Color.White),
        visualTransformation = if (isPin) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
        keyboardOptions = if (isPin) KeyboardOptions(keyboardType = KeyboardType.NumberPassword) else KeyboardOptions.Default,
        modifier = modifier
            .dpadLeavesField(focusManager)
            .width(372.dp)
            .background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(8.dp))
            .border(if (focused) 2.dp else 1.dp, if (focused) Color.White else Color.White.copy(alpha = 0.2f), RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp)
    )
}

/** Up and down leave a text field, as the remote expects (the field keeps left and right). */
fun Modifier.dpadLeavesField(focusManager: FocusManager): Modifier = onPreviewKeyEvent { event -> moveFocusOnDpad(focusManager, event) }

/**
 * Returns true, consuming the event, for both key-down and key-up of Up and Down, but moves focus
 * only on key-down, so one press moves once. Any other key returns false and reaches the field,
 * which keeps Left and Right for its cursor.
 */
private fun moveFocusOnDpad(focusManager: FocusManager, event: KeyEvent): Boolean {
    val direction = when (event.key) {
        Key.DirectionDown -> FocusDirection.Down
        Key.DirectionUp -> FocusDirection.Up
        else -> return false
    }
    if (event.type == KeyEventType.KeyDown) focusManager.moveFocus(direction)
    return true
}

@Composable
internal fun DialogButton(text: String, focused: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // Focus is passed in, not tracked here: focused swaps the translucent fill for white with
    // black text. Because clickable comes before padding, the whole padded area takes clicks.
    Box(
        modifier
            .background(if (focused) Color.White else Color.White.copy(alpha = 0.12f), RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 10.dp)
    ) {
        Text(text, color = if (focused) Color.Black else TextPrimary)
    }
}
