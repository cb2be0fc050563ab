/*
 * Gives every item a null content type, after indexing items with the given index.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

internal class LibraryCalendarItemType(
        private val items: List<Any?>,
    ) : (Int) -> Any? {
        override fun invoke(index: Int): Any? {
            items[index]
            return null
        }
    }
