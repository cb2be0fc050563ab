package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.zenvaria.tv.data.model.Category

/**
 * Where the D-pad focus is on the home screen: the row and item, the top bar, the hero buttons.
 * Observable, so the screen redraws the focused card as the key handler moves it.
 */
class HomeFocusState {
    var currentRowIndex by mutableIntStateOf(0)
    var currentItemIndex by mutableIntStateOf(0)
    var isSidebarFocused by mutableStateOf(false)
    var isHeroFocused by mutableStateOf(false)
    var sidebarFocusIndex by mutableIntStateOf(2)
    var heroButtonIndex by mutableIntStateOf(0)
    var lastNavEventTime by mutableLongStateOf(0L)
    var userHasNavigated by mutableStateOf(false)
    var scrollResetRequest by mutableIntStateOf(0)
    val rowItemIndicesByCategoryId: MutableMap<String, Int> = HashMap()

    /** Keeps the indices inside the current rows after rows were added, dropped or shortened. */
    fun reconcile(categories: List<Category>, categoryHasMoreMap: Map<String, Boolean>) {
        if (categories.isEmpty()) {
            currentRowIndex = 0
            currentItemIndex = 0
            return
        }
        if (currentRowIndex > categories.lastIndex) currentRowIndex = categories.lastIndex
        if (currentRowIndex < 0) currentRowIndex = 0
        val category = categories[currentRowIndex]
        val maxIndex = homeRowViewAllIndex(category, categoryHasMoreMap[category.id] == true)
            .coerceAtLeast(navigableHomeItems(category.items).lastIndex)
        currentItemIndex = currentItemIndex.coerceIn(0, maxIndex.coerceAtLeast(0))
    }

    /** Remembers the focused item of the focused row, for the way back to it. */
    fun recordSelection(categories: List<Category>) {
        if (isSidebarFocused) return
        categories.getOrNull(currentRowIndex)?.let { rowItemIndicesByCategoryId[it.id] = currentItemIndex }
    }

    /** A saved item index of [category], clamped to its items (the View All tile included). */
    fun restoredItemIndex(category: Category, storedIndex: Int): Int {
        val count = navigableHomeItems(category.items).size
        return storedIndex.coerceIn(0, count.coerceAtLeast(1))
    }
}
