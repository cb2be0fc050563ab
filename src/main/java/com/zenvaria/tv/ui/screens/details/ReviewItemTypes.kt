/*
 * Gives every review index the same content type string, so the lazy list treats all reviews as
 * one item type.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.Review

class ReviewItemTypes(
    private val items: List<Review>
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return "review"
    }
}
