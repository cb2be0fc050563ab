/*
 * Detects taps on this pointer input and reports to onModelSelected the model captured when
 * detection started, on every tap.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleAiModel

internal suspend fun PointerInputScope.awaitModelSelectTap(
    onModelSelected: (SubtitleAiModel) -> Unit,
    model: SubtitleAiModel,
) {
    detectTapGestures(onTap = { onModelSelected(model) })
}
