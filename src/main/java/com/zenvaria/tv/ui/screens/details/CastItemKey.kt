/*
 * Builds a cast row's key by passing the index and its member to the supplied key function.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.CastMember

internal class CastItemKey(
    private val key: (Int, CastMember) -> Any,
    private val items: List<CastMember>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
