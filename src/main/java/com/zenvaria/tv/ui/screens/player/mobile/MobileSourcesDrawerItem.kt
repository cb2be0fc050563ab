/*
 * Renders one row of the stream-source list in a lazy list. It fetches the source at the given
 * index, marks it selected when its url equals that of selectedStream, and draws a SourceRow. The
 * click handler, a SourceRowOnClick, is remembered in the composer and is rebuilt only when the
 * select callback, the source or the close callback changes.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.zenvaria.tv.data.model.StreamSource

class MobileSourcesDrawerItem(
    private val items: List<StreamSource>,
    private val selectedStream: StreamSource?,
    private val onSelectSource: (StreamSource) -> Unit,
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
        // Uses the same skip rule as the episode row: unchanged scope and index with bit 128 set
        // in $changed mask to 146. The row is then skipped before its replace group opens, so no
        // end call is needed.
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

        val s: StreamSource = items[index]
        composer.startReplaceGroup(1960855921)
        // When selectedStream is null, this is true only for a source whose url is also null.
        val isSelected = selectedStream?.url == s.url

        val invalid = composer.changed(onSelectSource) or composer.changed(s) or composer.changed(onClose)
        var onClick = composer.rememberedValue()
        if (invalid || onClick === Composer.Empty) {
            onClick = SourceRowOnClick(
                onSelectSource,
                s,
                onClose
            )
            composer.updateRememberedValue(onClick)
        }

        // The changed argument evaluates to 0 in every call.
        SourceRow(
            stream = s,
            isSelected = isSelected,
            onClick = onClick as () -> Unit,
            composer = composer,
            changed = (0 shr 3) and 112
        )

        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
