/*
 * Gives every cast row the content type "cast"; indexing first makes an out-of-range index throw.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.CastMember

internal class CastContentType(
    private val items: List<CastMember>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return "cast"
    }
}
