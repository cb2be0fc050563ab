/*
 * Renders one row of the episode list in a lazy list. It looks up the episode at the given index
 * and marks it current when its number matches currentEpisodeNumber. It then draws an EpisodeRow.
 * The click handler is kept in the composer's remembered slot and is rebuilt only when the select
 * callback, the episode or the close callback changes.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.zenvaria.tv.data.model.Episode

class MobileEpisodesDrawerItem(
    private val items: List<Episode>,
    private val currentEpisodeNumber: Int?,
    private val onSelectEpisode: (Episode) -> Unit,
    private val onClose: () -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(
        `$this$items`: LazyItemScope,
        index: Int,
        composer: Composer,
        `$changed`: Int,
    ) {
        // Compose change flags: skip the item when neither scope nor index changed
        var `$dirty` = `$changed`
        if ((`$changed` and 6) == 0) {
            `$dirty` = (if (composer.changed(`$this$items`)) 4 else 2) or `$changed`
        }
        if ((`$changed` and 0x30) == 0) {
            `$dirty` = `$dirty` or (if (composer.changed(index)) 32 else 16)
        }
        // Scope and index both unchanged give 2 and 16. With bit 128 set in $changed and bit 1
        // clear (for example, $changed 128), $dirty masks to 146 and a skipping composer skips the
        // row before any group is opened.
        if ((`$dirty` and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -1091073711,
                `$dirty`,
                -1,
                "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)"
            )
        }

        val episode: Episode = items[index]
        composer.startReplaceGroup(770260163)
        // A null currentEpisodeNumber leaves every row not current.
        val episodeNum = episode.episodeNumber
        val isCurrent = currentEpisodeNumber != null && episodeNum == currentEpisodeNumber

        // Uses or rather than || so that all three changed calls run every time, which keeps the
        // composer's slots in step.
        val invalid = composer.changed(onSelectEpisode) or composer.changed(episode) or composer.changed(onClose)
        var onClick = composer.rememberedValue()
        if (invalid || onClick === Composer.Empty) {
            onClick = EpisodeRowOnClick(onSelectEpisode, episode, onClose)
            composer.updateRememberedValue(onClick)
        }

        EpisodeRow(
            episode = episode,
            isCurrent = isCurrent,
            onClick = onClick as () -> Unit,
            composer = composer,
            changed = (0 shl 3) and 112
        )

        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
