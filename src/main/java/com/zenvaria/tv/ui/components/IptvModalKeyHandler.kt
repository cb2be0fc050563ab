package com.zenvaria.tv.ui.components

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

/**
 * Passed as a (KeyEvent) -> Boolean handler. It returns true when the key is consumed. Left-pane
 * indices: 0..2 pick the source type, 3..5 are the import toggles, 6 is refresh.
 */
private class IptvModalKeyHandler(
    private val onDismiss: () -> Unit,
    private val lastLeftIndex: Int,
    private val isAccountRefreshing: Boolean,
    private val onRefreshAccount: (() -> Unit)?,
    private val editTextRefs: List<EditText?>,
    private val context: Context,
    private val isTvLayout: Boolean,
    private val returnFocusToDialog: () -> Unit,
    private val view: View,
    private val activePane: MutableState<ActivePane>,
    private val rightFocusedColumn: MutableIntState,
    private val rightFocusedRow: MutableIntState,
    private val leftFocusedIndex: MutableIntState,
    private val sourceType: MutableState<IptvSourceType>,
    private val importLiveTv: MutableState<Boolean>,
    private val importVod: MutableState<Boolean>,
    private val importSeries: MutableState<Boolean>,
    private val onSaveStalker: (String, String, String, Boolean, Boolean, Boolean) -> Unit,
    private val onSaveIptv: (String, String, String, String, String, Boolean, Boolean, Boolean) -> Unit,
    private val stalkerName: MutableState<String>,
    private val stalkerPortalUrl: MutableState<String>,
    private val stalkerMac: MutableState<String>,
    private val playlistName: MutableState<String>,
    private val playlistUrl: MutableState<String>,
    private val xtreamUser: MutableState<String>,
    private val xtreamPass: MutableState<String>,
    private val epgSources: MutableState<String>,
    private val clipboardManager: ClipboardManager,
    private val modalFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        return handleKeyEvent(keyEvent)
    }

    private fun handleKeyEvent(event: KeyEvent): Boolean {
        // Only KeyDown is handled. Every KeyUp returns false and passes through untouched.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.Back, Key.Escape -> {
                // If keyboard is showing, just unfocus the TextField instead of dismissing
                val anyFocused = anyEditTextFocused(editTextRefs)
                // Both branches hide the keyboard. Back only dismisses the modal when no text
                // field had focus, so with the keyboard up Back just closes the keyboard.
                if (anyFocused) {
                    hideKeyboardAll(context, editTextRefs, isTvLayout, returnFocusToDialog, view)
                } else {
                    hideKeyboardAll(context, editTextRefs, isTvLayout, returnFocusToDialog, view)
                    onDismiss()
                }
                true
            }
            Key.DirectionLeft -> {
                // Returning false lets a focused EditText use Left/Right for its own cursor
                // movement.
                if (anyEditTextFocused(editTextRefs)) return false
                if (activePane.value == ActivePane.RIGHT) {
                    // Column 1 holds the paste or save button, so Left first returns to column 0
                    // before leaving the pane.
                    if (rightFocusedColumn.intValue == 1) {
                        rightFocusedColumn.intValue = 0
                    } else {
                        activePane.value = ActivePane.LEFT
                        // Move to the left-pane item next to the focused right-pane row
                        leftFocusedIndex.intValue =
                            when (rightFocusedRow.intValue) {
                                // Right rows 0, 1, 2 and 3+ land on left indices 2, 3, 4 and 5.
                                0 -> 2
                                1 -> 3
                                2 -> 4
                                else -> 5
                            }
                    }
                } else {
                    // Left moves along the source-type row only. Index 0 and the toggles below
                    // stay put.
                    if (leftFocusedIndex.intValue in 1..2) {
                        leftFocusedIndex.intValue = leftFocusedIndex.intValue - 1
                    }
                }
                true
            }
            Key.DirectionRight -> {
                if (anyEditTextFocused(editTextRefs)) return false
                if (activePane.value == ActivePane.LEFT) {
                    // Indices 0 and 1 step right within the source-type row. Index 2 and every
                    // index from 3 up jump into the right pane.
                    if (leftFocusedIndex.intValue in 0..1) {
                        leftFocusedIndex.intValue = leftFocusedIndex.intValue + 1
                    } else {
                        activePane.value = ActivePane.RIGHT
                        // Move to the right-pane row next to the focused left-pane item
                        rightFocusedRow.intValue =
                            when (leftFocusedIndex.intValue) {
                                // Indices 5 and 6 land on row 3 for XTREAM and row 2 otherwise.
                                0, 1, 2 -> 0
                                3 -> 1
                                4 -> 2
                                else -> if (sourceType.value == IptvSourceType.XTREAM) 3 else 2
                            }
                        rightFocusedColumn.intValue = 0
                    }
                } else if (rightFocusedColumn.intValue == 0 &&
                    (hasPasteButton(sourceType, rightFocusedRow.intValue) ||
                        rightFocusedRow.intValue == actionsRow(sourceType))
                ) {
                    // Column 1 exists only on rows with a paste button and on the actions row.
                    rightFocusedColumn.intValue = 1
                }
                true
            }
            Key.DirectionUp -> {
                // Unlike Left/Right, Up still moves pane focus after closing the keyboard.
                if (anyEditTextFocused(editTextRefs)) {
                    hideKeyboardAll(context, editTextRefs, isTvLayout, returnFocusToDialog, view)
                }
                if (activePane.value == ActivePane.LEFT) {
                    // From the first toggle, Up returns to the selected source type. For example,
                    // XTREAM goes to 1.
                    if (leftFocusedIndex.intValue == 3) {
                        leftFocusedIndex.intValue =
                            when (sourceType.value) {
                                IptvSourceType.STALKER -> 2
                                IptvSourceType.XTREAM -> 1
                                IptvSourceType.M3U -> 0
                            }
                    } else if (leftFocusedIndex.intValue in 4..lastLeftIndex) {
                        leftFocusedIndex.intValue = leftFocusedIndex.intValue - 1
                    }
                } else if (rightFocusedRow.intValue > 0) {
                    rightFocusedRow.intValue = rightFocusedRow.intValue - 1
                    rightFocusedColumn.intValue = 0
                }
                true
            }
            Key.DirectionDown -> {
                if (anyEditTextFocused(editTextRefs)) {
                    hideKeyboardAll(context, editTextRefs, isTvLayout, returnFocusToDialog, view)
                }
                if (activePane.value == ActivePane.LEFT) {
                    // Any source-type index drops to the first toggle.
                    if (leftFocusedIndex.intValue in 0..2) {
                        leftFocusedIndex.intValue = 3
                    } else if (leftFocusedIndex.intValue < lastLeftIndex) {
                        leftFocusedIndex.intValue = leftFocusedIndex.intValue + 1
                    }
                } else {
                    // The last right row is actionsRow(sourceType), which depends on the source
                    // type.
                    if (rightFocusedRow.intValue < actionsRow(sourceType)) {
                        rightFocusedRow.intValue = rightFocusedRow.intValue + 1
                        rightFocusedColumn.intValue = 0
                    }
                }
                true
            }
            Key.Enter, Key.DirectionCenter -> {
                if (activePane.value == ActivePane.LEFT) {
                    // Indices outside 0..6 do nothing.
                    when (leftFocusedIndex.intValue) {
                        0 -> sourceType.value = IptvSourceType.M3U
                        1 -> sourceType.value = IptvSourceType.XTREAM
                        2 -> sourceType.value = IptvSourceType.STALKER
                        3 -> importLiveTv.value = !importLiveTv.value
                        4 -> importVod.value = !importVod.value
                        5 -> importSeries.value = !importSeries.value
                        // Ignored while a refresh is in progress, and when no callback is given.
                        6 -> if (!isAccountRefreshing) onRefreshAccount?.invoke()
                    }
                } else {
                    when {
                        // This check comes before the column check, so column 1 on the actions row
                        // saves instead of pasting.
                        rightFocusedRow.intValue == actionsRow(sourceType) -> {
                            if (rightFocusedColumn.intValue == 0) {
                                hideKeyboardAll(context, editTextRefs, isTvLayout, returnFocusToDialog, view)
                                onDismiss()
                            } else {
                                saveSource(
                                    onSaveStalker = onSaveStalker,
                                    onSaveIptv = onSaveIptv,
                                    context = context,
                                    editTextRefs = editTextRefs,
                                    isTvLayout = isTvLayout,
                                    returnFocusToDialog = returnFocusToDialog,
                                    view = view,
                                    sourceType = sourceType,
                                    stalkerName = stalkerName,
                                    stalkerPortalUrl = stalkerPortalUrl,
                                    stalkerMac = stalkerMac,
                                    importLiveTv = importLiveTv,
                                    importVod = importVod,
                                    importSeries = importSeries,
                                    playlistName = playlistName,
                                    playlistUrl = playlistUrl,
                                    xtreamUser = xtreamUser,
                                    xtreamPass = xtreamPass,
                                    epgSources = epgSources
                                )
                            }
                        }
                        // On input rows, column 1 pastes the clipboard into that row's field.
                        rightFocusedColumn.intValue == 1 -> {
                            pasteClipboardIntoRow(
                                clipboardManager = clipboardManager,
                                editTextRefs = editTextRefs,
                                modalFocusRequester = modalFocusRequester,
                                sourceType = sourceType,
                                playlistName = playlistName,
                                playlistUrl = playlistUrl,
                                epgSources = epgSources,
                                xtreamUser = xtreamUser,
                                xtreamPass = xtreamPass,
                                stalkerName = stalkerName,
                                stalkerPortalUrl = stalkerPortalUrl,
                                stalkerMac = stalkerMac,
                                inputRow = rightFocusedRow.intValue
                            )
                        }
                        else -> showKeyboardFor(editTextRefs, context, rightFocusedRow.intValue)
                    }
                }
                true
            }
            else -> false
        }
    }
}
