/*
 * Shows the app update dialog, driven by an UpdateStatus. The title carries the update's tag, the
 * release notes scroll inside a capped box with a drawn scroll thumb, and the status picks the
 * progress bar, error text and buttons. A single FocusRequester is attached to whichever button
 * the current status puts first, and focus is requested again whenever the kind of status changes.
 * ModalButton draws each button's focused and unfocused look from its own focus state.
 */
package com.zenvaria.tv.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.skin.ArvioSkin
import com.zenvaria.tv.ui.theme.BackgroundDark
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.updater.UpdateStatus

/** Draws the release notes and, when they overflow, a thin scroll thumb at their right edge. */
fun drawWithScroll(scrollState: ScrollState, scope: ContentDrawScope): Any {
    // The content is drawn first so the thumb paints over the text.
    scope.drawContent()
    val max = scrollState.maxValue
    // There is no thumb when nothing scrolls; Int.MAX_VALUE is skipped because ScrollState reports
    // it while the maximum is still unknown.
    if (max > 0 && max != Int.MAX_VALUE) {
        val viewport = scope.size.height
        val total = viewport + max
        // The thumb's length is the viewport's share of the whole content, at least 24 px: a 200
        // px viewport over 600 px of overflow gives 200 * 200 / 800 = 50 px.
        val thumb = (viewport * viewport / total).coerceAtLeast(24f)
        // The thumb top moves linearly over the free track: with the numbers above at scroll 300
        // of 600, (200 - 50) * 300 / 600 = 75 px.
        val top = (viewport - thumb) * scrollState.value / max
        // A 4 px rounded bar flush with the right edge, in the room left by the text's 10 dp end
        // padding.
        scope.drawRoundRect(
            color = Color.White.copy(alpha = 0.45f),
            topLeft = Offset(scope.size.width - 4f, top),
            size = Size(4f, thumb),
            cornerRadius = CornerRadius(2f, 2f),
        )
    }
    return Unit
}

/**
 * The update dialog. For an available update it offers Install (download) and Later; while
 * downloading it shows the progress; once downloaded it offers Install; a failure shows the
 * message with Retry. Back or Later calls [onDismiss].
 */
@Composable
fun AppUpdateModal(
    status: UpdateStatus,
    releaseNotes: String,
    onDownload: () -> Unit,
    onInstall: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Back dismisses the dialog in every state, including mid-download.
    BackHandler(onBack = onDismiss)
    // Every status carries the update, so the title can show its tag in all four states.
    val update = when (status) {
        is UpdateStatus.UpdateAvailable -> status.update
        is UpdateStatus.Downloading -> status.update
        is UpdateStatus.ReadyToInstall -> status.update
        is UpdateStatus.Failure -> status.update
    }
    val firstButton = remember { FocusRequester() }
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.width(520.dp).background(BackgroundDark, RoundedCornerShape(18.dp)).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(text = stringResource(R.string.update_title, update.tag), style = ZenvariaTypography.sectionTitle, color = TextPrimary)
            if (releaseNotes.isNotBlank()) {
                val scroll = rememberScrollState()
                Text(
                    text = releaseNotes,
                    style = ZenvariaTypography.body,
                    color = TextSecondary,
                    modifier = Modifier
                        .heightIn(max = 220.dp)
                        .drawWithContent { drawWithScroll(scroll, this) }
                        .verticalScroll(scroll)
                        .padding(end = 10.dp),
                )
            }
            when (status) {
                is UpdateStatus.Downloading -> {
                    // The bar clamps progress to 0..1, while the percentage text below shows
                    // status.progress times 100 as given, so 0.5 shows 50.
                    LinearProgressIndicator(
                        progress = { status.progress.coerceIn(0f, 1f) },
                        modifier = Modifier.fillMaxWidth().height(4.dp),
                        color = ArvioSkin.colors.accent,
                        trackColor = Color.White.copy(alpha = 0.15f),
                    )
                    Text(text = stringResource(R.string.update_downloading, (status.progress * 100).toInt()), style = ZenvariaTypography.caption, color = TextSecondary)
                }
                is UpdateStatus.Failure -> Text(text = status.message, style = ZenvariaTypography.caption, color = Color(0xFFFF8A80))
                else -> Unit
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Only one button per status takes firstButton: the leading action, or Later while
                // downloading, when there is no leading action.
                when (status) {
                    is UpdateStatus.UpdateAvailable -> ModalButton(stringResource(R.string.update_install), Modifier.focusRequester(firstButton), onDownload)
                    is UpdateStatus.ReadyToInstall -> ModalButton(stringResource(R.string.update_install), Modifier.focusRequester(firstButton), onInstall)
                    is UpdateStatus.Failure -> ModalButton(stringResource(R.string.update_retry), Modifier.focusRequester(firstButton), onDownload)
                    is UpdateStatus.Downloading -> Unit
                }
                ModalButton(
                    stringResource(R.string.update_later),
                    if (status is UpdateStatus.Downloading) Modifier.focusRequester(firstButton) else Modifier,
                    onDismiss,
                )
            }
        }
    }
    // Keyed on the status class, so focus moves to the new first button when the kind of state
    // changes but not on each progress update; runCatching absorbs the exception requestFocus
    // throws if the requester is not attached yet.
    LaunchedEffect(status::class) { runCatching { firstButton.requestFocus() } }
}

/**
 * A dialog button that turns white, with black text and a border, while it has focus.
 */
@Composable
private fun ModalButton(label: String, modifier: Modifier, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    // onFocusChanged comes before clickable, so it sees the focus that clickable gives this box
    // and drives the fill, the border and the text colour.
    Box(
        modifier = modifier
            .onFocusChanged { focused = it.isFocused }
            .background(if (focused) Color.White else Color.White.copy(alpha = 0.12f), shape)
            .then(if (focused) Modifier.border(1.dp, Color.White, shape) else Modifier)
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 10.dp),
    ) {
        Text(text = label, style = ZenvariaTypography.label, color = if (focused) Color.Black else TextPrimary)
    }
}
