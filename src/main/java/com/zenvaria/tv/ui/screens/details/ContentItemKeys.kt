/*
 * Builds lazy-list keys for reviews by passing each index and its review to the key function.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.Review

class ContentItemKeys(
    private val key: ((Int, Any) -> (Any)),
    private val items: List<Review>
) : kotlin.jvm.functions.Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
