package com.zenvaria.tv.ui.screens.settings

import android.content.Context
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.ui.components.toggleCatalogueRowLayoutMode

/** Toggles the card layout mode of the catalogue's row; collection rails are skipped. */
internal suspend fun toggleCatalogueLayout(catalog: CatalogConfig, context: Context) {
    // Collection rails are left untouched; the call is a silent no-op for them.
    if (catalog.kind == CatalogKind.COLLECTION_RAIL) return
    // The row key derived from the catalogue selects which stored mode flips.
    toggleCatalogueRowLayoutMode(context, catalogueLayoutRowKey(catalog))
}
