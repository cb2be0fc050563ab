package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category

class MobileHomeRowsTypeFunction(
    private val items: List<Category>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Read only for its bounds check, so an out-of-range index still throws.
        items[index]
        // All category rows share one content type.
        return "mobile_home_category_row"
    }
}
