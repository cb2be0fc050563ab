/*
 * Draws one row of a lazy list of catalog discovery results. For each index it looks up the result
 * and marks it added when its normalized source URL is in the added set. It then passes
 * CatalogDiscoveryResultRow a remembered add callback. The class takes the Composer and change
 * bits directly as arguments and keeps that callback across recompositions.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.zenvaria.tv.data.model.CatalogDiscoveryResult

@OptIn(ComposeCompilerApi::class)
class CatalogDiscoveryItemContent(
    private val items: List<CatalogDiscoveryResult>,
    private val normalizedAddedCatalogUrls: Set<String>,
    private val onAddResult: (CatalogDiscoveryResult) -> Unit,
    private val isCompact: Boolean,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        var dirty = changed
            // Bits already set in changed are kept; otherwise the composer compares scope and
            // index with the previous pass. Example: with changed = 0 and both unchanged, dirty
            // becomes 2 or 16 = 18.
            if ((changed and 6) == 0) dirty = dirty or if (composer.changed(scope)) 4 else 2
            if ((changed and 48) == 0) dirty = dirty or if (composer.changed(index)) 32 else 16
            // Skip when neither the scope nor the index changed.
            if ((dirty and 147) == 146 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) traceEventStart(-1091073711, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)")
                // index must be within items, or this throws.
                val result = items[index]
                composer.startReplaceGroup(2087446257)
                val added =
                    normalizedAddedCatalogUrls.contains(normalizeCatalogDiscoveryUrl(result.sourceUrl))
                // Boolean or does not short-circuit, so the composer records all three inputs on
                // every pass, and the callback is rebuilt when any of them differs.
                val invalid = (composer.changed(normalizedAddedCatalogUrls) or composer.changed(onAddResult)) or composer.changed(
                    result
                )
                val remembered = composer.rememberedValue()
                val onAdd =
                    (if (invalid || remembered === Composer.Empty) run {
                        val action = CatalogDiscoveryAddAction(result, normalizedAddedCatalogUrls, onAddResult)
                        composer.updateRememberedValue(action)
                        action
                    } else {
                        remembered
                    }) as () -> Unit

                CatalogDiscoveryResultRow(
                    result,
                    added,
                    onAdd,
                    isCompact,
                    composer, 0, 0
                )
                composer.endReplaceGroup()
                if (isTraceInProgress()) traceEventEnd()
            }
    }
}
