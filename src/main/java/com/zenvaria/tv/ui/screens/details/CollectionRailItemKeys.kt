/*
 * Turns an (index, item) key function into an index-only key lookup over the collection list.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaItem

class CollectionRailItemKeys(
    private val key: ((Int, Any) -> (Any)),
    private val items: List<MediaItem>
) : kotlin.jvm.functions.Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
