package com.zenvaria.tv.ui.screens.profile

import com.zenvaria.tv.data.model.Profile

/**
 * Content type function for itemsIndexed: every item has a null content type.
 */
class ItemPlaceholderLambda(private val items: List<Profile>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The value is discarded, but an out-of-range index still throws here.
        items[index]
        return null
    }
}
