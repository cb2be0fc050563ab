/*
 * Turns a key function taking an index and its item into a lookup by index over items.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

internal class LibraryCalendarItemKey(
        private val key: (Int, Any?) -> Any,
        private val items: List<Any?>,
    ) : (Int) -> Any {
        override fun invoke(index: Int): Any {
            return key(index, items[index])
        }
    }
