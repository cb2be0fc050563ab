package com.zenvaria.tv.ui.screens.home

/** Where focus stood when the hero was last chosen: the hero is moved to the focused card once focus rests there. */
data class HomeFocusedHeroSnapshot(
    val heroFocused: Boolean,
    val focusedItemKey: String,
    val heroItemKey: String?,
    val rowIndex: Int,
    val itemIndex: Int,
)
