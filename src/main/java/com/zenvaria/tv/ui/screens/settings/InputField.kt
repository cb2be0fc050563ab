package com.zenvaria.tv.ui.screens.settings

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.ClipboardManager

// ── Input field ───────────────────────────────────────
data class InputField(
    val label: String,
    val value: String,
    val placeholder: String = "",
    val helper: String = "",
    val isSecret: Boolean = false,
    val singleLine: Boolean = true,
    val onValueChange: (String) -> Unit
)

/** Closes the keyboard and takes focus off the input modal's text fields; the modal keeps D-pad focus. */
internal fun hideKeyboardAll(context: Context, editTextRefs: List<EditText?>, view: View) =
    com.zenvaria.tv.ui.components.hideKeyboardAll(context, editTextRefs, false, {}, view)

/** Pastes the clipboard text into the field focused last (the first when none was); D-pad focus returns to the modal. */
internal fun pasteClipboardIntoTarget(
    clipboardManager: ClipboardManager,
    fields: List<InputField>,
    editTextRefs: List<EditText?>,
    modalFocusRequester: FocusRequester,
    focusedIndex: MutableIntState,
    lastFocusedFieldIndex: MutableState<Int>,
) {
    val text = clipboardManager.getText()?.text?.trim().orEmpty()
    val target = lastFocusedFieldIndex.value.coerceAtLeast(0)
    if (text.isEmpty() || target !in fields.indices) return
    fields[target].onValueChange(text)
    editTextRefs.getOrNull(target)?.let { if (it.text.toString() != text) it.setText(text) }
    runCatching { modalFocusRequester.requestFocus() }
}
