/*
 * Shows a modal menu for adding an item to personal lists or removing it, with one row per list
 * choice, and hands each chosen row to onToggle. The caller owns the data: loading, choices and
 * busyKeys come in, and toggles and dismissals go out through the callbacks, so the menu itself
 * changes no membership. On touch devices it is a bottom sheet that closes when the scrim is
 * tapped. On other devices the whole overlay takes focus and reads D-pad keys, moving a highlight
 * index that the list scrolls to. ListChoiceRow draws each row, and choiceKey gives rows a stable
 * key.
 */
package com.zenvaria.tv.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text

import com.zenvaria.tv.R
import com.zenvaria.tv.data.repository.PersonalListsRepository
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.backgroundElevated
import com.zenvaria.tv.ui.theme.textPrimary
import com.zenvaria.tv.ui.theme.textSecondary
import com.zenvaria.tv.util.LocalDeviceType

/**
 * Modal — tap a list to toggle membership. Touch users tap anywhere outside to dismiss.
 */
@Composable
fun ListPickerMenu(
    itemTitle: String,
    loading: Boolean,
    choices: List<PersonalListsRepository.Choice>,
    busyKeys: Set<String>,
    onToggle: (PersonalListsRepository.Choice) -> Unit,
    onDismiss: () -> Unit
) {
    // Read once per composition, this flag picks the layout, the dismiss path and whether key
    // handling and the highlight are used at all.
    val isTouch = LocalDeviceType.current.isTouchDevice
    // Only key presses and row clicks change this index. The effect below clamps it and scrolls to
    // it each time it changes.
    var focusedIndex by remember { mutableIntStateOf(0) }
    val focusRequester = remember { FocusRequester() }
    val listState = rememberLazyListState()
    // Provider captions appear only when choices come from two or more providers. For example,
    // providers [A, A, B] give 2 distinct values, so captions show, while an empty list gives 0
    // and hides them.
    val showProvider = choices.map { it.list.provider }.distinct().size > 1

    // Keyed on Unit, so focus is requested once when the menu enters composition and is not asked
    // for again on recomposition.
    LaunchedEffect(Unit) {
        if (!isTouch) {
            // Any failure of requestFocus is swallowed, so the menu still shows even if it could
            // not take focus.
            runCatching { focusRequester.requestFocus() }
        }
    }
    // Keyed on both the index and the list size, so the scroll reruns when choices shrink. The
    // index is clamped there, so after the choices shrink it stays on a row that is highlighted and
    // taken by Enter. The empty check is needed because coerceIn(0, -1) throws when min exceeds max.
    LaunchedEffect(focusedIndex, choices.size) {
        if (choices.isNotEmpty()) {
            focusedIndex = focusedIndex.coerceIn(0, choices.lastIndex)
            listState.animateScrollToItem(focusedIndex)
        }
    }
    // System back always dismisses. On non-touch devices a Back key press can also reach onDismiss
    // through the key handler below.
    BackHandler(onBack = onDismiss)

    // Taps on the scrim dismiss only on touch devices. With a null indication, no ripple flashes
    // across the whole screen.
    val overlayClickable = if (isTouch) {
        val overlayInteraction = remember { MutableInteractionSource() }
        Modifier.clickable(
            interactionSource = overlayInteraction,
            indication = null,
            onClick = onDismiss
        )
    } else Modifier

    // The full-screen box is both the dimming scrim and, off touch, the single focus target, so
    // every D-pad press goes through its preview handler before anything inside the panel sees it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .zIndex(60f)
            .background(Color.Black.copy(alpha = 0.50f))
            .then(overlayClickable)
            .then(
                if (!isTouch) Modifier
                    .focusRequester(focusRequester)
                    .focusable()
                    .onPreviewKeyEvent { keyEvent ->
                        if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                        // Each handled key returns true so the event stops here. This keeps focus
                        // from moving out of the modal, even when Up is pressed on the first row
                        // and nothing changes.
                        when (keyEvent.key) {
                            Key.DirectionUp -> {
                                if (focusedIndex > 0) focusedIndex -= 1
                                true
                            }
                            Key.DirectionDown -> {
                                // With no choices, lastIndex is -1, so the index stays at 0 and no
                                // scroll runs.
                                if (focusedIndex < choices.lastIndex) focusedIndex += 1
                                true
                            }
                            Key.Enter, Key.DirectionCenter -> {
                                // getOrNull gives null for an empty list, so Enter then does
                                // nothing. While loading is true, a press still toggles whatever
                                // choices were passed in.
                                choices.getOrNull(focusedIndex)?.let(onToggle)
                                true
                            }
                            // Keys go through the preview handler before reaching the system back
                            // dispatcher.
                            Key.Back, Key.Escape -> {
                                onDismiss()
                                true
                            }
                            else -> false
                        }
                    } else Modifier
            ),
        contentAlignment = if (isTouch) Alignment.BottomCenter else Alignment.TopCenter
    ) {
        // Touch: bottom sheet whose bottom padding clears the app's bottom bar.
        // Otherwise: fixed-width panel near the top of the screen.
        val panelModifier = if (isTouch) {
            // The no-op click absorbs taps inside the sheet, so they are not passed on to the
            // scrim's dismiss click behind it.
            val panelInteraction = remember { MutableInteractionSource() }
            Modifier
                .fillMaxWidth()
                .background(backgroundElevated, RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .clickable(
                    interactionSource = panelInteraction,
                    indication = null,
                    onClick = {}
                )
                .padding(
                    top = 16.dp,
                    bottom = LocalBottomBarHeight.current + 24.dp
                )
                .padding(horizontal = 16.dp)
        } else {
            // The fixed 420dp width and 110dp top offset hold the panel steady, whatever the
            // length of the titles.
            Modifier
                .padding(top = 110.dp)
                .width(420.dp)
                .background(backgroundElevated, RoundedCornerShape(8.dp))
                .padding(20.dp)
        }
        Column(
            modifier = panelModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.list_add_to),
                color = textPrimary,
                style = ZenvariaTypography.sectionTitle
            )
            Text(
                text = itemTitle,
                color = textSecondary,
                maxLines = 1,
                style = ZenvariaTypography.body
            )
            Spacer(modifier = Modifier.height(14.dp))

            // Only one state is shown: loading wins over the rest, then the empty message, then
            // the list. So a stale choices list stays hidden while loading is true.
            if (loading) {
                Row(
                    modifier = Modifier.padding(vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = textSecondary,
                        strokeWidth = 2.dp
                    )
                    Text(
                        text = stringResource(R.string.list_picker_loading),
                        color = textSecondary,
                        style = ZenvariaTypography.body
                    )
                }
            } else if (choices.isEmpty()) {
                Text(
                    text = stringResource(R.string.list_picker_empty),
                    modifier = Modifier.padding(vertical = 12.dp),
                    color = textSecondary,
                    style = ZenvariaTypography.body
                )
            } else {
                // The 420dp height cap makes long lists scroll inside the panel, and the shared
                // listState lets the focus effect scroll the highlighted row into view.
                LazyColumn(
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.heightIn(max = 420.dp)
                ) {
                    // Keys must be unique within a LazyColumn, so no two choices may share a list
                    // key.
                    itemsIndexed(choices, key = ::choiceKey) { index, choice ->
                        val selected = !isTouch && index == focusedIndex
                        // A click moves the index as well as toggling, so on non-touch devices a
                        // later D-pad press starts from the clicked row. On touch devices it only
                        // triggers the scroll, since the highlight is never drawn there.
                        ListChoiceRow(
                            choice = choice,
                            showProvider = showProvider,
                            isBusy = choice.list.key in busyKeys,
                            isSelected = selected,
                            onClick = {
                                focusedIndex = index
                                onToggle(choice)
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one choice as a row with a status slot, the list title and an optional provider caption.
 * When the row is highlighted its colours invert to dark content on white.
 */
@Composable
private fun ListChoiceRow(
    choice: PersonalListsRepository.Choice,
    showProvider: Boolean,
    isBusy: Boolean,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // Black is used when selected because the row background turns white. This one value tints the
    // spinner and the title so both stay readable.
    val contentColor = if (isSelected) Color.Black else textPrimary
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = if (isSelected) Color.White else Color.Transparent,
                shape = RoundedCornerShape(8.dp)
            )
            .border(
                width = if (isSelected) 0.dp else 1.dp,
                color = if (isSelected) Color.Transparent else Color.White.copy(alpha = 0.10f),
                shape = RoundedCornerShape(8.dp)
            )
            .heightIn(min = 48.dp)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A fixed 22dp slot holds either the 18dp spinner or the 22dp icon, so the title does not
        // shift sideways when a toggle starts or ends.
        Box(
            modifier = Modifier.size(22.dp),
            contentAlignment = Alignment.Center
        ) {
            if (isBusy) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = contentColor,
                    strokeWidth = 2.dp
                )
            } else {
                // The icon shows the current membership: a check when the list already contains
                // the item, a plus when it does not. The busy spinner replaces it until the caller
                // removes the key from busyKeys.
                Icon(
                    imageVector = if (choice.contains) Icons.Default.Check else Icons.Default.Add,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = when {
                        isSelected -> Color.Black
                        choice.contains -> textPrimary
                        else -> textSecondary
                    }
                )
            }
        }
        // Weight 1 gives the text column all the width left after the icon slot, so a long title
        // is cut to one line instead of pushing the row wider.
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = choice.list.title,
                color = contentColor,
                maxLines = 1,
                style = ZenvariaTypography.body
            )
            // The same flag is passed to every row, so either all rows show a provider caption or
            // none do.
            if (showProvider) {
                Text(
                    text = choice.list.provider.label,
                    color = if (isSelected) Color.Black.copy(alpha = 0.60f) else textSecondary,
                    style = ZenvariaTypography.caption
                )
            }
        }
    }
}

/** Rows are keyed by list key, so they keep identity across toggles. */
fun choiceKey(index: Int, choice: PersonalListsRepository.Choice): Any = choice.list.key
