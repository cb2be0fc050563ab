/*
 * Reloads the home data whenever a catalog config list is emitted, without reading the list's
 * contents.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.CatalogConfig
import kotlinx.coroutines.flow.FlowCollector

internal class CatalogConfigCollector(private val viewModel: HomeViewModel) :
    FlowCollector<List<CatalogConfig>> {
    override suspend fun emit(list: List<CatalogConfig>) {
        viewModel.loadHomeData()
    }
}
