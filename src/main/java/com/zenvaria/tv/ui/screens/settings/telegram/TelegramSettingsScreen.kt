/*
 * Shows a form of two on/off rows and a gateway address field, each seeded once from the
 * repository's current settings into remembered state. All three values are written back together
 * only through the `save` lambda, which is reached from the Save button and from the keyboard's
 * Done on the field (through `onKeyboardAction` with `isLast` true). A successful save shows a
 * toast and calls `onBack`; a refused one shows the invalid toast and keeps the screen open with
 * the typed values. The top-level handlers below set the `MutableState` they are given and return
 * `Unit` as `Any`.
 */
package com.zenvaria.tv.ui.screens.settings.telegram

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.data.telegram.TelegramRepository
import com.zenvaria.tv.ui.theme.BackgroundDark
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import androidx.compose.ui.platform.LocalFocusManager
import com.zenvaria.tv.ui.screens.profile.dpadLeavesField
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester

/**
 * Telegram settings (opened from the accounts section): Telegram sources on or off, the address of
 * the Telegram gateway that searches the user's channels, and whether searches run only when
 * asked. Save keeps them in the Telegram repository's settings; a malformed address is refused.
 */
@Composable
fun TelegramSettingsScreen(repository: TelegramRepository, onBack: () -> Unit) {
    val context = LocalContext.current
    // `remember` has no keys here, so the repository is read only when the screen enters
    // composition; repository changes made while the form is open do not reach these fields.
    val enabled = remember { mutableStateOf(repository.isEnabledSetting()) }
    val gateway = remember { mutableStateOf(repository.gatewaySetting()) }
    val clickOnly = remember { mutableStateOf(repository.searchOnClickOnly()) }
    // Set from the field's own `isFocused` and read only to pick the field's border width and
    // colour.
    val gatewayFocused = remember { mutableStateOf(false) }
    // Without this, Down from the click-only row would go wherever the default focus search leads
    // rather than to Save.
    val saveRequester = remember { FocusRequester() } // Down from the last row reaches Save
    // Takes the address as an argument, and both callers pass `gateway.value`. `saveSettings`
    // returns false for a refused address, and then the screen stays open so the text can be
    // corrected.
    val save: (String) -> Unit = { url ->
        val saved = repository.saveSettings(enabled.value, url, clickOnly.value)
        Toast.makeText(context, if (saved) R.string.telegram_settings_saved else R.string.telegram_settings_invalid, Toast.LENGTH_SHORT).show()
        if (saved) onBack()
    }
    // Back leaves without saving, so any unsaved edits are dropped, as with Cancel.
    BackHandler(onBack = onBack)
    Column(
        Modifier.fillMaxSize().background(BackgroundDark).padding(32.dp).testTag("telegram_settings"),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(stringResource(R.string.telegram_settings_title), style = ZenvariaTypography.sectionTitle, color = TextPrimary)
        // The toggle only flips local state; nothing is stored until `save` runs.
        SwitchRow(stringResource(R.string.telegram_settings_enabled), enabled.value) { enabled.value = !enabled.value }
        Text(stringResource(R.string.telegram_settings_gateway), color = TextSecondary, fontSize = 13.sp)
        // The text is kept exactly as typed, because `onGatewayTextChange` stores it without
        // trimming; the repository's `saveSettings` is what accepts or refuses it.
        BasicTextField(
            value = gateway.value,
            onValueChange = { onGatewayTextChange(gateway, it) },
            singleLine = true,
            textStyle = TextStyle(color = TextPrimary, fontSize = 18.sp),
            cursorBrush = SolidColor(Color.White),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { onKeyboardAction(true, save, gateway, enabled, clickOnly, this) }),
            modifier = Modifier.width(480.dp).dpadLeavesField(LocalFocusManager.current)
                .onFocusChanged { onGatewayFocusChange(gatewayFocused, it) }
                .background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(8.dp))
                .border(if (gatewayFocused.value) 2.dp else 1.dp, if (gatewayFocused.value) Color.White else Color.White.copy(alpha = 0.2f), RoundedCornerShape(8.dp))
                .padding(horizontal = 12.dp, vertical = 10.dp)
        )
        // This is the only row given a `down` override, which makes it the last row before the
        // buttons.
        SwitchRow(stringResource(R.string.telegram_settings_click_only), clickOnly.value, Modifier.focusProperties { down = saveRequester }) { clickOnly.value = !clickOnly.value }
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Sends whatever the field holds at the moment of the click.
            Button(stringResource(R.string.iptv_save), Modifier.focusRequester(saveRequester)) { save(gateway.value) }
            // Cancel and the back key both call `onBack`, so neither one saves.
            Button(stringResource(R.string.settings_cancel), Modifier, onBack)
        }
    }
}

/**
 * The whole row is one clickable target; the right-hand label reads on or off, green when on.
 */
@Composable
private fun SwitchRow(title: String, checked: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Row(
        modifier.width(480.dp).clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, Modifier.weight(1f), color = TextPrimary)
        Text(stringResource(if (checked) R.string.settings_on else R.string.settings_off),
            color = if (checked) Color(0xFF2ECC71) else TextSecondary, fontSize = 14.sp)
    }
}

/**
 * A focusable text button that inverts to black on white while it or a child holds focus.
 */
@Composable
private fun Button(text: String, modifier: Modifier, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    Text(
        text, color = if (focused) Color.Black else TextPrimary,
        modifier = modifier.onFocusChanged { focused = it.hasFocus }
            .background(if (focused) Color.White else Color.White.copy(alpha = 0.12f), RoundedCornerShape(8.dp))
            .clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 10.dp)
    )
}

/** The gateway field's text change. */
fun onGatewayTextChange(state: MutableState<String>, text: String): Any {
    // Stores the text unchanged, including blanks.
    state.value = text
    return Unit
}

/** The gateway field's focus. */
fun onGatewayFocusChange(state: MutableState<Boolean>, focus: FocusState): Any {
    // `isFocused` is true only when this node itself holds focus, not one of its children.
    state.value = focus.isFocused
    return Unit
}

/** A row's focus (any child focused). */
fun onRowFocusChange(state: MutableState<Boolean>, focus: FocusState): Any {
    // `hasFocus` is also true when any child holds focus, which suits a row that wraps focusable
    // children.
    state.value = focus.hasFocus
    return Unit
}

/** A field's text change with surrounding blanks dropped. */
fun onTrimmedTextChange(state: MutableState<String>, text: String): Any {
    state.value = text.trim()
    return Unit
}

/** The text change of field [index] of a form whose values are one list. */
fun onInputChanged(index: Int, state: MutableState<List<String>>, text: String): Any {
    // Works on a copy, so the state always receives a new list. An index outside the list leaves
    // the values as they were; for example, index 2 on ["a","b"] gives a new list equal to
    // ["a","b"].
    state.value = state.value.toMutableList().also { if (index in it.indices) it[index] = text }
    return Unit
}

/** The keyboard's action on the gateway field: Done on the last field saves, else focus moves on. */
fun onKeyboardAction(
    isLast: Boolean,
    onSave: Function1<String, Unit>,
    gateway: MutableState<String>,
    enabled: MutableState<Boolean>,
    clickOnly: MutableState<Boolean>,
    scope: KeyboardActionScope
): Any {
    // With `isLast` true the current gateway text goes to `onSave`; otherwise the IME's Next
    // action moves focus on. The settings screen always passes true.
    if (isLast) onSave(gateway.value) else scope.defaultKeyboardAction(ImeAction.Next)
    return Unit
}
