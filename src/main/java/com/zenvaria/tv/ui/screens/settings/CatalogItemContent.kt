/*
 * Builds the settings row for catalog i. It derives the row's list position, focus, pack grouping
 * and layout, then hands all of them to TvCatalogSettingsRow with the five action callbacks. Which
 * action is lit comes from focusedActionIndex, and only the focused row receives it.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.isBulkDeletablePack
import com.zenvaria.tv.ui.components.CardLayoutMode

// Renders one catalog row of the catalogs settings list; rows start after three leading entries.
internal class CatalogItemContent(
    private val items: List<CatalogConfig>,
    private val focusedIndex: Int,
    private val catalogs: List<CatalogConfig>,
    private val focusedActionIndex: Int,
    private val layoutModes: Map<String, CardLayoutMode>,
    private val onRenameCatalog: (CatalogConfig) -> Unit,
    private val onMoveCatalogUp: (CatalogConfig) -> Unit,
    private val onMoveCatalogDown: (CatalogConfig) -> Unit,
    private val onUnpackCatalog: (CatalogConfig) -> Unit,
    private val onDeleteCatalog: (CatalogConfig) -> Unit,
    private val selectedIds: MutableState<Set<String>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val catalog = items[i]
        val idx = i
        // This is the position in the whole list, so i = 0 is the row focused when focusedIndex is
        // 3.
        val itemIndex = 3 + idx
        val isFocused = (focusedIndex == itemIndex)
        // The previous row is looked up in catalogs, not items, and the first row has none.
        val prevCatalog = if (idx > 0) catalogs[idx - 1] else null
        // This is true only where a pack begins. For example, packIds null, "a", "a" make only the
        // second row first-in-pack.
        val isFirstInPack = catalog.packId != null && catalog.packId != (prevCatalog?.packId)
        val isPackGroup = isFirstInPack && catalog.isBulkDeletablePack()
        // Unfocused rows get -1, so none of their actions show as focused.
        val actionIndex = if (isFocused) focusedActionIndex else -1
        // Reading the shared selection state here means that a change to selectedIds recomposes
        // this row.
        val isSelected = catalog.id in selectedIds.value
        TvCatalogSettingsRow(
            catalog = catalog,
            index = itemIndex,
            isFocused = isFocused,
            focusedAction = actionIndex,
            canManage = isSelected,
            showCheckbox = isPackGroup,
            layoutMode = layoutModes[catalog.catalogueLayoutRowKey()] ?: CardLayoutMode.LANDSCAPE,
            onRename = onRenameCatalog,
            onMoveUp = onMoveCatalogUp,
            onMoveDown = onMoveCatalogDown,
            onUnpack = onUnpackCatalog,
            onDelete = onDeleteCatalog
        )
    }
}
