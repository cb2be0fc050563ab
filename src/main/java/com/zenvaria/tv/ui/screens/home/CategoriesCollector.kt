/*
 * Forwards only the category list of each emitted home UI state to the downstream collector,
 * unchanged.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.flow.FlowCollector

class CategoriesCollector(private val downstream: FlowCollector<List<Category>>) :
    FlowCollector<HomeUiState> {
    override suspend fun emit(value: HomeUiState) {
        downstream.emit(value.categories)
    }
}
