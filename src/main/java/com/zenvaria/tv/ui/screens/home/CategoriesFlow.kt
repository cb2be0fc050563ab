/*
 * Turns a flow of home UI states into a flow of their category lists by wrapping each collector in
 * a CategoriesCollector.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CategoriesFlow(private val upstream: Flow<HomeUiState>) : Flow<List<Category>> {
    override suspend fun collect(collector: FlowCollector<List<Category>>) {
        upstream.collect(CategoriesCollector(collector))
    }
}
