/*
 * Turns remote and keyboard key presses in an input modal into moves of one shared focus index
 * held in MutableIntState. Up and Down step through 0 until totalItems. Left and Right switch only
 * between the cancel and confirm buttons. Enter or the center key acts on whatever sits at the
 * focused index. Text-field indexes line up with editTextRefs, toggles are offset by fields.size,
 * and the three buttons follow at fields.size + toggleFields.size plus 0, 1 and 2. The handler
 * returns true whenever it consumes a key.
 */
package com.zenvaria.tv.ui.screens.settings

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.ClipboardManager
import com.zenvaria.tv.ui.components.anyEditTextFocused
import com.zenvaria.tv.ui.components.showKeyboardFor

// Focus order: text fields, toggles, paste button, cancel button, confirm button.
private class InputModalKeyHandler(
    private val onDismiss: () -> Unit,
    private val fields: List<InputField>,
    private val totalItems: Int,
    private val toggleFields: List<ToggleField>,
    private val onConfirm: () -> Unit,
    private val editTextRefs: List<EditText>,
    private val context: Context,
    private val view: View,
    private val focusedIndex: MutableIntState,
    private val clipboardManager: ClipboardManager,
    private val modalFocusRequester: FocusRequester,
    private val lastFocusedFieldIndex: MutableState<Int>
) : Function1<KeyEvent, Boolean> {

    override fun invoke(event: KeyEvent): Boolean {
        // Key-up and other event types return false unconsumed, so each press acts once, on
        // key-down only.
        if (event.type != KeyEventType.KeyDown) return false

        return when (event.key) {
            Key.Back, Key.Escape -> {
                val isEditingField = anyEditTextFocused(editTextRefs)
                // While a text field is being edited, Back only closes the soft keyboard and the
                // modal stays open. A second Back, with no field focused, dismisses the modal.
                // Both paths return true.
                if (isEditingField) {
                    hideKeyboardAll(context, editTextRefs, view)
                } else {
                    hideKeyboardAll(context, editTextRefs, view)
                    onDismiss()
                }
                true
            }

            Key.DirectionUp -> {
                // At index 0 nothing moves, but the key is still consumed.
                if (focusedIndex.intValue > 0) {
                    // The keyboard is hidden only when leaving a text field, since indexes at or
                    // past fields.size are toggles or buttons.
                    if (focusedIndex.intValue < fields.size) {
                        hideKeyboardAll(context, editTextRefs, view)
                    }
                    focusedIndex.intValue = focusedIndex.intValue - 1
                }
                true
            }

            Key.DirectionDown -> {
                // Bounded by totalItems - 1. For example, with totalItems 6, Down at index 5 stays
                // put.
                if (focusedIndex.intValue < totalItems - 1) {
                    if (focusedIndex.intValue < fields.size) {
                        hideKeyboardAll(context, editTextRefs, view)
                    }
                    focusedIndex.intValue = focusedIndex.intValue + 1
                }
                true
            }

            Key.DirectionLeft -> {
                // With 2 fields and 1 toggle, cancel is 4 and confirm is 5, so Left from 5 goes to
                // 4. From any other index, horizontal keys do nothing but are still consumed.
                if (focusedIndex.intValue == fields.size + toggleFields.size + 2) {
                    focusedIndex.intValue = fields.size + toggleFields.size + 1
                }
                true
            }

            Key.DirectionRight -> {
                if (focusedIndex.intValue == fields.size + toggleFields.size + 1) {
                    focusedIndex.intValue = fields.size + toggleFields.size + 2
                }
                true
            }

            Key.Enter, Key.DirectionCenter -> {
                // Opens the soft keyboard for the EditText at the same index, so editTextRefs must
                // follow the same order as fields.
                if (focusedIndex.intValue in 0 until fields.size) {
                    showKeyboardFor(editTextRefs, context, focusedIndex.intValue)
                    true
                } else if (focusedIndex.intValue in fields.size until (fields.size + toggleFields.size)) {
                    // For example, with 2 fields, focus index 3 flips toggleFields[1] to the
                    // opposite of its current value.
                    val toggleIdx = focusedIndex.intValue - fields.size
                    val field = toggleFields[toggleIdx]
                    field.onValueChange(!field.value)
                    true
                } else if (focusedIndex.intValue == fields.size + toggleFields.size) {
                    // Hands the clipboard, the fields, their EditTexts, the modal focus requester
                    // and both focus states to pasteClipboardIntoTarget.
                    pasteClipboardIntoTarget(
                        clipboardManager = clipboardManager,
                        fields = fields,
                        editTextRefs = editTextRefs,
                        modalFocusRequester = modalFocusRequester,
                        focusedIndex = focusedIndex,
                        lastFocusedFieldIndex = lastFocusedFieldIndex
                    )
                    true
                } else if (focusedIndex.intValue == fields.size + toggleFields.size + 1) {
                    // The keyboard is closed before onDismiss runs.
                    hideKeyboardAll(context, editTextRefs, view)
                    onDismiss()
                    true
                } else if (focusedIndex.intValue == fields.size + toggleFields.size + 2) {
                    // The keyboard is closed before onConfirm runs.
                    hideKeyboardAll(context, editTextRefs, view)
                    onConfirm()
                    true
                } else {
                    // Any index outside the fields, toggles and buttons leaves Enter unconsumed.
                    false
                }
            }

            else -> false
        }
    }
}
