package com.zenvaria.tv.ui.screens.player

import android.util.Log
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Returns null unless the raw text is non-blank and the localized result points to a file: URL.
 * Callers then fall back to the remote subtitle.
 */
private suspend fun PlayerViewModel.localizeSubtitleForSelection(subtitle: Subtitle): Subtitle? =
    SubtitleSyncMatcher.loadRaw(
        url = subtitle.url.orEmpty(),
        languageHint = subtitle.lang
    )
        ?.takeIf { it.isNotBlank() }
        ?.let { localizeSubtitle(subtitle, it) }
        ?.takeIf { it.url.orEmpty().startsWith("file:") }

internal suspend fun PlayerViewModel.selectSubtitleAfterLocalize(generation: Long, subtitle: Subtitle) {
    // Try to localize the picked subtitle to a local file within 6 s; a subtitle that can't be
    // localized is still applied (serve the remote URL).
    val localized = withTimeoutOrNull(6000L) {
        localizeSubtitleForSelection(subtitle)
    }
    // A newer pick changed the generation during the wait, so this stale result is dropped.
    if (generation != subtitleLocalizeGeneration) {
        return
    }
    if (localized == null) {
        Log.w("SubMatch", "manual pick not localized (serving remote): ${subtitle.label}")
    }
    applySelectedSubtitle(localized ?: subtitle)
}
