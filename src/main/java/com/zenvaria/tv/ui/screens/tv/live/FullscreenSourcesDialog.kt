/*
 * Shows a modal dialog that lists alternative sources for a channel and lets the user pick one or
 * cancel. While sources are loading, after a failure, or when there are fewer than two, a spinner
 * or message replaces the list. On non-touch devices, focus moves to the first source button, or
 * to Cancel when there is no list, once that element is laid out. Picking and dismissing only
 * invoke the caller's callbacks.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.zenvaria.tv.R
import com.zenvaria.tv.util.LocalDeviceType

/**
 * A list with one entry counts as no choice and shows the empty message, so the caller may pass
 * the current source alone.
 */
@Composable
fun FullscreenSourcesDialog(
    channel: EnrichedChannel,
    list: List<EnrichedChannel>,
    loading: Boolean,
    failed: Boolean,
    onDismiss: () -> Unit,
    onPick: (EnrichedChannel) -> Unit
) {
    // Touch devices skip the programmatic initial focus entirely.
    val isTouch = LocalDeviceType.current.isTouchDevice

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Example: loading false, failed false and one source give false, so the empty text shows
        // and Cancel becomes the focus target.
        val hasList = !loading && !failed && list.size > 1
        // The initial focus target (first source or the cancel button) gets its own requester and state.
        val firstSourceKey = if (hasList) "source:${list.first().id}" else "cancel"
        // Both values are keyed on the target, so switching between list and Cancel, or a new
        // first source id, yields a fresh requester and resets readiness to false.
        val firstFocus = remember(firstSourceKey) { FocusRequester() }
        val focusTargetReady = remember(firstSourceKey) { mutableStateOf(false) }

        // Restarts when readiness flips to true, then waits one frame so the target is composed
        // and attached before focus is requested; a failing request is discarded and focus stays
        // where it was.
        LaunchedEffect(firstFocus, focusTargetReady.value, isTouch) {
            if (isTouch || !focusTargetReady.value) return@LaunchedEffect

            withFrameNanos {}
            runCatching { firstFocus.requestFocus() }
        }

        // Attached to exactly one element: the first source button when the list shows, otherwise
        // Cancel.
        val initialTargetModifier = Modifier
            .focusRequester(firstFocus)
            .onGloballyPositioned { coordinates ->
                if (coordinates.isAttached) {
                    focusTargetReady.value = true
                }
            }

        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .fillMaxWidth()
                .background(LiveColors.panelRaised)
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(stringResource(R.string.live_label_choose_source), color = Color.White)
            Text(channel.name, color = LiveColors.fgDim)

            when {
                loading -> CircularProgressIndicator()
                failed -> Text(stringResource(R.string.live_sources_failed), color = Color.White)
                !hasList -> Text(stringResource(R.string.live_sources_empty), color = Color.White)
                else -> LazyColumn(
                    modifier = Modifier.fillMaxWidth().heightIn(max = 320.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Keys by source id, and only index 0 takes the initial focus modifier.
                    itemsIndexed(list, key = { _, source -> source.id }) { index, source ->
                        Button(
                            onClick = { onPick(source) },
                            modifier = Modifier
                                .fillMaxWidth()
                                .then(if (index == 0) initialTargetModifier else Modifier)
                        ) {
                            Text(source.name)
                        }
                    }
                }
            }

            // Always shown, and dismisses through the same callback as a dismissal from outside
            // the dialog.
            TextButton(
                onClick = onDismiss,
                modifier = if (!hasList) initialTargetModifier else Modifier
            ) {
                Text(stringResource(R.string.action_cancel))
            }
        }
    }
}
