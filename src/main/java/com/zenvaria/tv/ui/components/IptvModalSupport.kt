package com.zenvaria.tv.ui.components

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.ClipboardManager

/** The two panes of the IPTV source modal: source type and toggles, and the input rows. */
enum class ActivePane { LEFT, RIGHT }

/**
 * The input rows of the right pane for a source type, top to bottom; the actions row (Cancel,
 * Save) follows them. Each row's text field is `editTextRefs[row]`.
 */
private fun inputRows(
    sourceType: IptvSourceType,
    playlistName: MutableState<String>,
    playlistUrl: MutableState<String>,
    epgSources: MutableState<String>,
    xtreamUser: MutableState<String>,
    xtreamPass: MutableState<String>,
    stalkerName: MutableState<String>,
    stalkerPortalUrl: MutableState<String>,
    stalkerMac: MutableState<String>,
): List<MutableState<String>> = when (sourceType) {
    IptvSourceType.M3U -> listOf(playlistName, playlistUrl, epgSources)
    IptvSourceType.XTREAM -> listOf(playlistName, playlistUrl, xtreamUser, xtreamPass)
    IptvSourceType.STALKER -> listOf(stalkerName, stalkerPortalUrl, stalkerMac)
}

private fun inputRowCount(sourceType: IptvSourceType): Int = when (sourceType) {
    IptvSourceType.M3U -> 3
    IptvSourceType.XTREAM -> 4
    IptvSourceType.STALKER -> 3
}

/** The row index of the Cancel/Save row, just below the input rows. */
fun actionsRow(sourceType: MutableState<IptvSourceType>): Int = inputRowCount(sourceType.value)

/** Every input row but the name has a paste button in column 1. */
fun hasPasteButton(sourceType: MutableState<IptvSourceType>, row: Int): Boolean =
    row in 1 until inputRowCount(sourceType.value)

fun anyEditTextFocused(editTextRefs: List<EditText?>): Boolean = editTextRefs.any { it?.hasFocus() == true }

/** Closes the on-screen keyboard and takes focus off the text fields; on a TV the dialog gets D-pad focus back. */
fun hideKeyboardAll(
    context: Context,
    editTextRefs: List<EditText?>,
    isTvLayout: Boolean,
    returnFocusToDialog: () -> Unit,
    view: View,
) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(view.windowToken, 0)
    editTextRefs.forEach { it?.clearFocus() }
    if (isTvLayout) returnFocusToDialog()
}

/** Puts focus in the text field of [row] and opens the keyboard for it. */
fun showKeyboardFor(editTextRefs: List<EditText?>, context: Context, row: Int) {
    val editText = editTextRefs.getOrNull(row) ?: return
    editText.requestFocus()
    editText.setSelection(editText.text?.length ?: 0)
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
}

/** Pastes the clipboard text into the field of [inputRow]; D-pad focus stays on the modal. */
fun pasteClipboardIntoRow(
    clipboardManager: ClipboardManager,
    editTextRefs: List<EditText?>,
    modalFocusRequester: FocusRequester,
    sourceType: MutableState<IptvSourceType>,
    playlistName: MutableState<String>,
    playlistUrl: MutableState<String>,
    epgSources: MutableState<String>,
    xtreamUser: MutableState<String>,
    xtreamPass: MutableState<String>,
    stalkerName: MutableState<String>,
    stalkerPortalUrl: MutableState<String>,
    stalkerMac: MutableState<String>,
    inputRow: Int,
) {
    val text = clipboardManager.getText()?.text?.trim().orEmpty()
    if (text.isEmpty()) return
    val rows = inputRows(sourceType.value, playlistName, playlistUrl, epgSources, xtreamUser, xtreamPass, stalkerName, stalkerPortalUrl, stalkerMac)
    val target = rows.getOrNull(inputRow) ?: return
    target.value = text
    editTextRefs.getOrNull(inputRow)?.let { if (it.text.toString() != text) it.setText(text) }
    runCatching { modalFocusRequester.requestFocus() }
}

/**
 * Saves the source being edited: a Stalker portal as (name, portal URL, MAC, live, VOD, series);
 * an M3U or Xtream source as (name, URL, EPG sources, user, password, live, VOD, series), with
 * empty user and password for M3U and no EPG list for Xtream, whose server provides its own guide.
 */
fun saveSource(
    onSaveStalker: (String, String, String, Boolean, Boolean, Boolean) -> Unit,
    onSaveIptv: (String, String, String, String, String, Boolean, Boolean, Boolean) -> Unit,
    context: Context,
    editTextRefs: List<EditText?>,
    isTvLayout: Boolean,
    returnFocusToDialog: () -> Unit,
    view: View,
    sourceType: MutableState<IptvSourceType>,
    stalkerName: MutableState<String>,
    stalkerPortalUrl: MutableState<String>,
    stalkerMac: MutableState<String>,
    importLiveTv: MutableState<Boolean>,
    importVod: MutableState<Boolean>,
    importSeries: MutableState<Boolean>,
    playlistName: MutableState<String>,
    playlistUrl: MutableState<String>,
    xtreamUser: MutableState<String>,
    xtreamPass: MutableState<String>,
    epgSources: MutableState<String>,
) {
    hideKeyboardAll(context, editTextRefs, isTvLayout, returnFocusToDialog, view)
    when (sourceType.value) {
        IptvSourceType.STALKER -> onSaveStalker(
            stalkerName.value.trim(), stalkerPortalUrl.value.trim(), stalkerMac.value.trim(),
            importLiveTv.value, importVod.value, importSeries.value,
        )
        IptvSourceType.M3U -> onSaveIptv(
            playlistName.value.trim(), playlistUrl.value.trim(), epgSources.value.trim(), "", "",
            importLiveTv.value, importVod.value, importSeries.value,
        )
        IptvSourceType.XTREAM -> onSaveIptv(
            playlistName.value.trim(), playlistUrl.value.trim(), "", xtreamUser.value.trim(), xtreamPass.value,
            importLiveTv.value, importVod.value, importSeries.value,
        )
    }
}
