/*
 * Gives each review rail index a null content type after reading its item.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.Review

private class ReviewRailContentType(
    private val items: List<Review>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
