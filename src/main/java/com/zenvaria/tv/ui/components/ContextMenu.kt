/*
 * Shows a modal action menu for one title: a dimmed full-screen scrim that dismisses on tap, and a
 * centered panel with the title, an optional subtitle and one focusable row per action. Focus
 * starts on the first action once the actions are composed, and each row draws its own highlight
 * from its focus state. Choosing a row runs the action and then closes the menu, so callers need
 * not dismiss it themselves.
 */
package com.zenvaria.tv.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.backgroundElevated

/**
 * A menu of [actions] for one title, over a dimmed screen. The first action takes focus; choosing
 * an action calls [onAction] and then [onDismiss]; Back or a tap outside calls [onDismiss].
 */
@Composable
fun ContextMenu(
    visible: Boolean,
    title: String,
    actions: List<ContextAction>,
    onAction: (ContextAction) -> Unit,
    onDismiss: () -> Unit,
    subtitle: String? = null,
) {
    // Returning early also leaves out the BackHandler, so Back goes to onDismiss only while the
    // menu is shown.
    if (!visible) return
    BackHandler(onBack = onDismiss)
    val firstFocus = remember { FocusRequester() }
    // The scrim's clickable has no indication, so a tap outside dismisses without a ripple across
    // the whole screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .width(360.dp)
                .background(backgroundElevated, RoundedCornerShape(16.dp))
                // Taps on the panel itself do not reach the dismissing scrim.
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
                .padding(vertical = 16.dp)
                .testTag("context_menu"),
        ) {
            Text(
                text = title,
                style = ZenvariaTypography.sectionTitle,
                color = TextPrimary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(horizontal = 20.dp),
            )
            // A null, empty or blank subtitle leaves the line out entirely.
            if (!subtitle.isNullOrBlank()) {
                Text(
                    text = subtitle,
                    style = ZenvariaTypography.caption,
                    color = TextSecondary,
                    maxLines = 1,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 2.dp),
                )
            }
            Column(modifier = Modifier.padding(top = 10.dp)) {
                // Only the first row gets the focus requester; with an empty list nothing takes
                // it.
                actions.forEachIndexed { index, action ->
                    ContextMenuRow(
                        action = action,
                        modifier = if (index == 0) Modifier.focusRequester(firstFocus) else Modifier,
                        onClick = {
                            onAction(action)
                            onDismiss()
                        },
                    )
                }
            }
        }
    }
    // Keyed on actions, so focus returns to the first row when the list changes; it is skipped for
    // an empty list, where the requester is unattached, and runCatching covers a request made
    // before the row is attached.
    LaunchedEffect(actions) {
        if (actions.isNotEmpty()) runCatching { firstFocus.requestFocus() }
    }
}

/**
 * One action row with its icon and label in the action's colour, a translucent fill and white
 * border while focused, and a test tag built from the action's id so tests can find each row.
 */
@Composable
private fun ContextMenuRow(action: ContextAction, modifier: Modifier, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    // The outer padding comes before the focus modifiers, so the highlight is inset from the panel
    // edges; the inner padding comes after clickable, so the whole padded row takes the click.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 2.dp)
            .onFocusChanged { focused = it.isFocused }
            .background(if (focused) Color.White.copy(alpha = 0.14f) else Color.Transparent, shape)
            .then(if (focused) Modifier.border(1.5.dp, Color.White, shape) else Modifier)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp)
            .testTag("context_action_${action.id}"),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the label beside it names the action.
        Icon(imageVector = action.icon, contentDescription = null, tint = action.color, modifier = Modifier.size(20.dp))
        Text(text = stringResource(action.labelRes), style = ZenvariaTypography.label, color = action.color)
    }
}
