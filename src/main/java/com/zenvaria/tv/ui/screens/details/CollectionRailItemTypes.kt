/*
 * Gives every collection index a null content type; an index outside the list throws.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaItem

class CollectionRailItemTypes(
    private val items: List<MediaItem>
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}
