/*
 * Builds the dialog for adding or editing an IPTV source, together with the D-pad logic that moves
 * a highlight through it. IptvPlaylistModal owns every value as a MutableState holder and draws
 * both panes from those holders. It also passes the same holders to an IptvModalKeyHandler, which
 * rewrites focus indices, toggles and field text on each key press, and the next recomposition
 * redraws the highlight. The left pane uses a single index: 0 to 2 are the type chips, 3 to 5 the
 * import toggles, and 6 the refresh chip. The right pane uses a row and a column: rows follow the
 * current type's field list, and the row given by actionsRow holds Cancel in column 0 and Save in
 * column 1. The text fields are platform EditTexts, and their references are collected in a list
 * so the handler can show or hide the keyboard for them and paste into them.
 */
package com.zenvaria.tv.ui.components

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.theme.BackgroundDark
import com.zenvaria.tv.ui.theme.Pink
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.util.LocalDeviceType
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
 * Turns key-down events into highlight moves, toggles, saves and pastes. Because it is a
 * (KeyEvent) -> Boolean, it plugs straight into Modifier.onKeyEvent, and returning true marks the
 * event as consumed. It keeps no state of its own: everything it changes lives in the MutableState
 * holders it was given, so the composable sees each change. The plain values it copies, such as
 * lastLeftIndex, isAccountRefreshing and isTvLayout, are only as fresh as the instance.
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
    // Called by onKeyEvent for every key event that reaches the dialog's Box.
    override fun invoke(keyEvent: KeyEvent): Boolean {
        return handleKeyEvent(keyEvent)
    }

    private fun handleKeyEvent(event: KeyEvent): Boolean {
        // Only KeyDown acts, and a held key keeps sending KeyDowns, so the highlight keeps
        // stepping. KeyUp returns false and is left unconsumed.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            // Back and Escape are always consumed, whether they close a field or the whole dialog.
            Key.Back, Key.Escape -> {
                // If keyboard is showing, just unfocus the TextField instead of dismissing
                val anyFocused = anyEditTextFocused(editTextRefs)
                if (anyFocused) {
                    // Without onDismiss here, the first Back only leaves the field and a second
                    // Back closes the dialog.
                    hideKeyboardAll(context, editTextRefs, isTvLayout, returnFocusToDialog, view)
                } else {
                    // hideKeyboardAll runs before onDismiss, in the same order as the BackHandler
                    // and Cancel paths.
                    hideKeyboardAll(context, editTextRefs, isTvLayout, returnFocusToDialog, view)
                    onDismiss()
                }
                true
            }
            Key.DirectionLeft -> {
                // While a field is focused, Left returns false and stays unconsumed, so it is not
                // turned into a pane move.
                if (anyEditTextFocused(editTextRefs)) return false
                if (activePane.value == ActivePane.RIGHT) {
                    // Column 1 (a paste chip or Save) steps back to column 0 before Left can cross
                    // to the other pane.
                    if (rightFocusedColumn.intValue == 1) {
                        rightFocusedColumn.intValue = 0
                    } else {
                        activePane.value = ActivePane.LEFT
                        // Move to the left-pane item next to the focused right-pane row
                        leftFocusedIndex.intValue =
                            when (rightFocusedRow.intValue) {
                                // For example, Left from the name row (0) lands on index 2, the
                                // Stalker chip. Row 3 and anything below it, including the actions
                                // row, all land on 5, the Series toggle.
                                0 -> 2
                                1 -> 3
                                2 -> 4
                                else -> 5
                            }
                    }
                } else {
                    // Inside the left pane only the type chips move sideways, from 2 to 1 to 0. On
                    // chip 0 or on a toggle, Left does nothing but is still consumed.
                    if (leftFocusedIndex.intValue in 1..2) {
                        leftFocusedIndex.intValue = leftFocusedIndex.intValue - 1
                    }
                }
                true
            }
            Key.DirectionRight -> {
                if (anyEditTextFocused(editTextRefs)) return false
                if (activePane.value == ActivePane.LEFT) {
                    // Chips 0 and 1 step right to the next chip. From chip 2, a toggle or the
                    // refresh chip, Right crosses to the right pane.
                    if (leftFocusedIndex.intValue in 0..1) {
                        leftFocusedIndex.intValue = leftFocusedIndex.intValue + 1
                    } else {
                        activePane.value = ActivePane.RIGHT
                        // Move to the right-pane row next to the focused left-pane item
                        rightFocusedRow.intValue =
                            when (leftFocusedIndex.intValue) {
                                // For example, from the Series toggle (5) or Refresh (6), an
                                // Xtream form lands on row 3, the password field. The other types
                                // land on row 2.
                                0, 1, 2 -> 0
                                3 -> 1
                                4 -> 2
                                else -> if (sourceType.value == IptvSourceType.XTREAM) 3 else 2
                            }
                        // Crossing over always starts on the field itself, never on its paste
                        // chip.
                        rightFocusedColumn.intValue = 0
                    }
                } else if (rightFocusedColumn.intValue == 0 &&
                    (hasPasteButton(sourceType, rightFocusedRow.intValue) ||
                        rightFocusedRow.intValue == actionsRow(sourceType))
                ) {
                    // Right only reaches column 1 where something is drawn there: a paste chip on
                    // this row, or Save on the actions row. Elsewhere the highlight stays put.
                    rightFocusedColumn.intValue = 1
                }
                true
            }
            Key.DirectionUp -> {
                // Unlike Left and Right, Up and Down hide the keyboard and then still move, so a
                // vertical key always leaves the field.
                if (anyEditTextFocused(editTextRefs)) {
                    hideKeyboardAll(context, editTextRefs, isTvLayout, returnFocusToDialog, view)
                }
                if (activePane.value == ActivePane.LEFT) {
                    // From the Live TV toggle, Up returns to the chip of the selected type, not to
                    // the chip that was last lit. For example, with Xtream selected, index 3 goes
                    // to 1.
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
                    // Down from any type chip goes to the Live TV toggle at 3. Below that it steps
                    // one index at a time until lastLeftIndex, which is 6 when the refresh chip
                    // exists and 5 otherwise.
                    if (leftFocusedIndex.intValue in 0..2) {
                        leftFocusedIndex.intValue = 3
                    } else if (leftFocusedIndex.intValue < lastLeftIndex) {
                        leftFocusedIndex.intValue = leftFocusedIndex.intValue + 1
                    }
                } else {
                    // actionsRow(sourceType) is the bottom bound, so the row never passes the
                    // Cancel/Save row.
                    if (rightFocusedRow.intValue < actionsRow(sourceType)) {
                        rightFocusedRow.intValue = rightFocusedRow.intValue + 1
                        rightFocusedColumn.intValue = 0
                    }
                }
                true
            }
            Key.Enter, Key.DirectionCenter -> {
                // Enter is not gated on a focused field; what it does depends only on the pane,
                // index, row and column.
                if (activePane.value == ActivePane.LEFT) {
                    when (leftFocusedIndex.intValue) {
                        // Indices 0 to 2 follow IptvSourceType.entries order, which is the same
                        // order the chips are drawn in.
                        0 -> sourceType.value = IptvSourceType.M3U
                        1 -> sourceType.value = IptvSourceType.XTREAM
                        2 -> sourceType.value = IptvSourceType.STALKER
                        3 -> importLiveTv.value = !importLiveTv.value
                        4 -> importVod.value = !importVod.value
                        5 -> importSeries.value = !importSeries.value
                        // Skipped while isAccountRefreshing, matching the chip's own click. Index
                        // 6 is only reachable when lastLeftIndex is 6, which means a callback was
                        // supplied.
                        6 -> if (!isAccountRefreshing) onRefreshAccount?.invoke()
                    }
                } else {
                    // The actions row is tested first, so column 1 there means Save and not paste.
                    // On any other row, column 1 pastes, and column 0 opens the keyboard for that
                    // row's EditText through showKeyboardFor.
                    when {
                        rightFocusedRow.intValue == actionsRow(sourceType) -> {
                            if (rightFocusedColumn.intValue == 0) {
                                hideKeyboardAll(context, editTextRefs, isTvLayout, returnFocusToDialog, view)
                                onDismiss()
                            } else {
                                // This is the same saveSource call that the composable's save
                                // lambda makes for the Save chip, using the same holders.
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
                        rightFocusedColumn.intValue == 1 -> {
                            // inputRow is the right-pane row, and it tells pasteClipboardIntoRow
                            // which of the current type's fields to fill.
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
                // Consumed even when the left index has no action, so Enter never falls through to
                // anything else.
                true
            }
            else -> false
        }
    }
}

/**
 * Adds or edits an IPTV source: an M3U playlist, an Xtream account or a Stalker portal. The left
 * pane picks the kind and what to import; the right pane holds the text fields (each with a paste
 * button but the name) and Cancel / Save. On a TV [IptvModalKeyHandler] drives both panes.
 */
@Composable
fun IptvPlaylistModal(
    onDismiss: () -> Unit,
    onSaveIptv: (String, String, String, String, String, Boolean, Boolean, Boolean) -> Unit,
    onSaveStalker: (String, String, String, Boolean, Boolean, Boolean) -> Unit,
    initialSourceType: IptvSourceType = IptvSourceType.M3U,
    initialName: String = "",
    initialUrl: String = "",
    initialEpgSources: String = "",
    initialXtreamUser: String = "",
    initialXtreamPass: String = "",
    initialStalkerMac: String = "",
    initialImportLiveTv: Boolean = true,
    initialImportVod: Boolean = true,
    initialImportSeries: Boolean = true,
    isAccountRefreshing: Boolean = false,
    onRefreshAccount: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    val view = LocalView.current
    val clipboardManager = LocalClipboardManager.current
    // A device that is not a touch device counts as TV layout, and that decides whether highlights
    // are drawn at all.
    val isTvLayout = !LocalDeviceType.current.isTouchDevice
    // One requester serves the whole dialog. returnFocusToDialog sends focus back to it when a
    // field gives focus up.
    val modalFocusRequester = remember { FocusRequester() }

    val sourceType = remember { mutableStateOf(initialSourceType) }
    // Name and URL start in the playlist holders for M3U and Xtream, and in the Stalker holders
    // for Stalker, so each group keeps its own draft when the type is switched. For example,
    // editing a Stalker source leaves playlistName empty.
    val playlistName = remember { mutableStateOf(if (initialSourceType == IptvSourceType.STALKER) "" else initialName) }
    val playlistUrl = remember { mutableStateOf(if (initialSourceType == IptvSourceType.STALKER) "" else initialUrl) }
    // EPG, user, password and MAC each have a single holder, whatever the initial type.
    val epgSources = remember { mutableStateOf(initialEpgSources) }
    val xtreamUser = remember { mutableStateOf(initialXtreamUser) }
    val xtreamPass = remember { mutableStateOf(initialXtreamPass) }
    val stalkerName = remember { mutableStateOf(if (initialSourceType == IptvSourceType.STALKER) initialName else "") }
    val stalkerPortalUrl = remember { mutableStateOf(if (initialSourceType == IptvSourceType.STALKER) initialUrl else "") }
    val stalkerMac = remember { mutableStateOf(initialStalkerMac) }
    val importLiveTv = remember { mutableStateOf(initialImportLiveTv) }
    val importVod = remember { mutableStateOf(initialImportVod) }
    val importSeries = remember { mutableStateOf(initialImportSeries) }

    // The dialog opens on the right pane at row 0, column 0, which is the name field.
    val activePane = remember { mutableStateOf(ActivePane.RIGHT) }
    val leftFocusedIndex = remember { mutableIntStateOf(0) }
    val rightFocusedRow = remember { mutableIntStateOf(0) }
    val rightFocusedColumn = remember { mutableIntStateOf(0) }
    // Index 6 exists only when a refresh callback is given, which is also the only case where the
    // refresh chip is drawn.
    val lastLeftIndex = if (onRefreshAccount != null) 6 else 5
    // Four slots, one per possible field row; Xtream has the most rows, with four.
    val editTextRefs = remember { mutableStateListOf<EditText?>(null, null, null, null) }
    // runCatching swallows any exception thrown by requestFocus, so a failed focus request is
    // simply ignored.
    val returnFocusToDialog: () -> Unit = { runCatching { modalFocusRequester.requestFocus() } }

    // Built anew on every recomposition rather than remembered, so the plain values it copies,
    // such as isAccountRefreshing and lastLeftIndex, stay current. The holders it receives are the
    // same ones the UI below reads.
    val keyHandler = IptvModalKeyHandler(
        onDismiss, lastLeftIndex, isAccountRefreshing, onRefreshAccount, editTextRefs, context, isTvLayout,
        returnFocusToDialog, view, activePane, rightFocusedColumn, rightFocusedRow, leftFocusedIndex, sourceType,
        importLiveTv, importVod, importSeries, onSaveStalker, onSaveIptv, stalkerName, stalkerPortalUrl, stalkerMac,
        playlistName, playlistUrl, xtreamUser, xtreamPass, epgSources, clipboardManager, modalFocusRequester,
    )
    // Runs once, on first composition. The Box must hold focus before onKeyEvent can receive D-pad
    // keys.
    LaunchedEffect(Unit) { requestModalFocus(modalFocusRequester) }
    // System Back takes the same path as Cancel: hide the keyboard, then call onDismiss.
    BackHandler { hideKeyboardAll(context, editTextRefs, isTvLayout, returnFocusToDialog, view); onDismiss() }

    // Each pair's list index is the right-pane row that the key handler counts with, and it also
    // picks the EditText slot.
    val rows: List<Pair<Int, MutableState<String>>> = when (sourceType.value) {
        IptvSourceType.M3U -> listOf(R.string.iptv_field_name to playlistName, R.string.iptv_field_playlist_url to playlistUrl, R.string.iptv_field_epg to epgSources)
        IptvSourceType.XTREAM -> listOf(R.string.iptv_field_name to playlistName, R.string.iptv_field_server_url to playlistUrl, R.string.iptv_field_user to xtreamUser, R.string.iptv_field_password to xtreamPass)
        IptvSourceType.STALKER -> listOf(R.string.iptv_field_name to stalkerName, R.string.iptv_field_portal_url to stalkerPortalUrl, R.string.iptv_field_mac to stalkerMac)
    }
    // Highlights appear only in TV layout; on touch devices both helpers return false.
    fun leftLit(index: Int) = isTvLayout && activePane.value == ActivePane.LEFT && leftFocusedIndex.intValue == index
    fun rightLit(row: Int, column: Int) = isTvLayout && activePane.value == ActivePane.RIGHT &&
        rightFocusedRow.intValue == row && rightFocusedColumn.intValue == column
    // Used by the Save chip. Enter on Save makes the same saveSource call from inside the key
    // handler.
    val save = {
        saveSource(onSaveStalker, onSaveIptv, context, editTextRefs, isTvLayout, returnFocusToDialog, view, sourceType,
            stalkerName, stalkerPortalUrl, stalkerMac, importLiveTv, importVod, importSeries, playlistName, playlistUrl,
            xtreamUser, xtreamPass, epgSources)
    }

    // focusRequester and onKeyEvent come before focusable so that both attach to that focus
    // target. The 70% black fill dims the screen behind the panel.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.7f))
            .padding(bottom = LocalBottomBarHeight.current) // the panel stays above a phone's bottom bar
            .focusRequester(modalFocusRequester)
            .onKeyEvent(keyHandler)
            .focusable()
            .testTag("iptv_playlist_modal"),
        contentAlignment = Alignment.Center,
    ) {
        // The panel scrolls vertically when it is taller than the space left above the bottom bar.
        Row(
            modifier = Modifier.fillMaxWidth(0.9f).background(BackgroundDark, RoundedCornerShape(18.dp)).verticalScroll(rememberScrollState()).padding(24.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // The left pane has a fixed width, and the right pane takes the remaining width
            // through weight.
            Column(modifier = Modifier.width(240.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(text = stringResource(R.string.iptv_modal_title), style = ZenvariaTypography.sectionTitle, color = TextPrimary)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // forEachIndexed yields 0 to 2 in entries order, which are the numbers that
                    // leftLit and the handler use for the chips.
                    IptvSourceType.entries.forEachIndexed { index, type ->
                        ModalChip(
                            label = stringResource(
                                when (type) {
                                    IptvSourceType.M3U -> R.string.iptv_type_m3u
                                    IptvSourceType.XTREAM -> R.string.iptv_type_xtream
                                    IptvSourceType.STALKER -> R.string.iptv_type_stalker
                                }
                            ),
                            selected = sourceType.value == type,
                            lit = leftLit(index),
                        ) { sourceType.value = type }
                    }
                }
                // The toggles take left indices 3, 4 and 5, the same indices the handler flips on
                // Enter.
                ModalToggle(stringResource(R.string.iptv_import_live), importLiveTv.value, leftLit(3)) { importLiveTv.value = !importLiveTv.value }
                ModalToggle(stringResource(R.string.iptv_import_vod), importVod.value, leftLit(4)) { importVod.value = !importVod.value }
                ModalToggle(stringResource(R.string.iptv_import_series), importSeries.value, leftLit(5)) { importSeries.value = !importSeries.value }
                if (onRefreshAccount != null) {
                    // Index 6. While a refresh runs, the label changes and clicks are ignored.
                    ModalChip(
                        label = stringResource(if (isAccountRefreshing) R.string.iptv_refreshing else R.string.iptv_refresh_account),
                        selected = false,
                        lit = leftLit(6),
                    ) { if (!isAccountRefreshing) onRefreshAccount() }
                }
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // row is the list index, so rightLit and the EditText slot both follow the
                // handler's numbering.
                rows.forEachIndexed { row, (labelRes, state) ->
                    Text(text = stringResource(labelRes), style = ZenvariaTypography.caption, color = TextSecondary)
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Keyed on the field's state: the EditText's watcher writes to the state it was made
                        // with, so another source type needs new EditTexts.
                        androidx.compose.runtime.key(state) {
                            // isPassword compares by identity, so only the Xtream password holder
                            // gets a masked field.
                            ModalTextField(
                                value = state,
                                isPassword = state === xtreamPass,
                                lit = rightLit(row, 0),
                                onEditText = { editTextRefs[row] = it },
                                modifier = Modifier.weight(1f),
                            )
                        }
                        // The paste chip is column 1 of its row and is drawn only where
                        // hasPasteButton allows. The handler checks the same condition before
                        // moving Right.
                        if (hasPasteButton(sourceType, row)) {
                            ModalChip(stringResource(R.string.iptv_paste), selected = false, lit = rightLit(row, 1)) {
                                pasteClipboardIntoRow(clipboardManager, editTextRefs, modalFocusRequester, sourceType, playlistName,
                                    playlistUrl, epgSources, xtreamUser, xtreamPass, stalkerName, stalkerPortalUrl, stalkerMac, row)
                            }
                        }
                    }
                }
                // Cancel and Save share the row actionsRow(sourceType), at columns 0 and 1,
                // matching the handler's Enter logic.
                val actions = actionsRow(sourceType)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.padding(top = 8.dp)) {
                    ModalChip(stringResource(R.string.next_episode_cancel), selected = false, lit = rightLit(actions, 0)) {
                        hideKeyboardAll(context, editTextRefs, isTvLayout, returnFocusToDialog, view)
                        onDismiss()
                    }
                    // selected = true keeps Save in the accent colour whenever it is not lit.
                    ModalChip(stringResource(R.string.iptv_save), selected = true, lit = rightLit(actions, 1), onClick = save)
                }
            }
        }
    }
}

/**
 * A pill-shaped button. lit wins over selected, so the D-pad highlight shows as white with black
 * text even on the chosen type chip.
 */
@Composable
private fun ModalChip(label: String, selected: Boolean, lit: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(10.dp)
    Box(
        modifier = Modifier
            .background(
                when {
                    lit -> Color.White
                    selected -> Pink.copy(alpha = 0.85f)
                    else -> Color.White.copy(alpha = 0.1f)
                },
                shape,
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        Text(text = label, style = ZenvariaTypography.label, color = if (lit) Color.Black else TextPrimary)
    }
}

/**
 * A checkbox row. lit adds a faint fill and a white border around the whole row, while checked
 * fills the small square with Pink.
 */
@Composable
private fun ModalToggle(label: String, checked: Boolean, lit: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(10.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (lit) Color.White.copy(alpha = 0.16f) else Color.Transparent, shape)
            .then(if (lit) Modifier.border(1.5.dp, Color.White, shape) else Modifier)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Box(
            modifier = Modifier.size(18.dp)
                .background(if (checked) Pink else Color.Transparent, RoundedCornerShape(4.dp))
                .border(1.5.dp, if (checked) Pink else TextSecondary, RoundedCornerShape(4.dp)),
        )
        Text(text = label, style = ZenvariaTypography.body, color = TextPrimary)
    }
}

/** A platform text field, so the TV's own keyboard opens for it; its text flows into [value]. */
@Composable
private fun ModalTextField(
    value: MutableState<String>,
    isPassword: Boolean,
    lit: Boolean,
    onEditText: (EditText) -> Unit,
    modifier: Modifier,
) {
    val shape = RoundedCornerShape(8.dp)
    // factory runs once per created view, and the caller's key(state) forces a new view when the
    // holder changes. update calls setText only when the holder differs from the shown text, so
    // typing does not reset the cursor on every recomposition. The watcher then writes back the
    // same value, which ends the loop.
    AndroidView(
        modifier = modifier
            .background(Color.White.copy(alpha = 0.08f), shape)
            .then(if (lit) Modifier.border(1.5.dp, Color.White, shape) else Modifier)
            .padding(horizontal = 8.dp),
        factory = { ctx ->
            EditText(ctx).apply {
                setSingleLine(true)
                setTextColor(android.graphics.Color.WHITE)
                background = null
                // The password variation masks the typed characters; other fields keep the
                // EditText's default input type.
                if (isPassword) {
                    inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
                }
                // The initial text is set before the watcher is attached, so filling it in writes
                // nothing back.
                setText(value.value)
                addTextChangedListener(object : android.text.TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                    // Every edit copies the whole text into the holder, and a null Editable is
                    // stored as an empty string.
                    override fun afterTextChanged(s: android.text.Editable?) {
                        value.value = s?.toString().orEmpty()
                    }
                })
                // Hands the view to the caller once, at creation, so the caller can store it in
                // editTextRefs.
                onEditText(this)
            }
        },
        update = { editText -> if (editText.text.toString() != value.value) editText.setText(value.value) },
    )
}
