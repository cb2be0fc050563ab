package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.QualityFilterConfig

// Content type for each filter row; every row uses the default (null) type.
internal fun QualityFiltersItemKey(items: List<QualityFilterConfig>): (Int) -> Any? = { index ->
    items[index]
    null
}
