/*
 * Gives every cast index a null content type; an index outside the list throws.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.CastMember

class CastRailItemTypes(
    private val items: List<CastMember>
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}
