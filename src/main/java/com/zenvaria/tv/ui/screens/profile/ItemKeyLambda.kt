package com.zenvaria.tv.ui.screens.profile

import com.zenvaria.tv.data.model.Profile

/**
 * Key function for itemsIndexed: maps an index to the key of the item at that index.
 */
class ItemKeyLambda(
    private val key: (Int, Profile) -> Any,
    private val items: List<Profile>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // The index must be within items, or this throws; lazy lists also require every key to be
        // unique.
        return key(index, items[index])
    }
}
