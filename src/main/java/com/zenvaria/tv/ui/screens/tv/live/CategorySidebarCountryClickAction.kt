package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

/**
 * `onClick` action of a country row.
 *
 * An expanded country collapses (`expandedCountry` becomes null); a
 * collapsed one expands (`expandedCountry` becomes its id) and is passed
 * to `onSelectKeepOpen`.
 */
internal class CategorySidebarCountryClickAction(
    private val isExpanded: Boolean,
    private val country: LiveCategory,
    private val onSelectKeepOpen: (String) -> Unit,
    private val expandedCountryDelegate: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        // Collapsing does not call onSelectKeepOpen, so the selection is left as it was.
        if (isExpanded) {
            expandedCountryDelegate.value = null
        } else {
            // Expanded state is written before the callback runs.
            expandedCountryDelegate.value = country.id
            onSelectKeepOpen(country.id)
        }
    }
}
