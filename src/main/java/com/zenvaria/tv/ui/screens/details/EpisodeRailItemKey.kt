/*
 * Builds a key for any item type by passing the index and its item to the supplied key function.
 */
package com.zenvaria.tv.ui.screens.details

internal class EpisodeRailItemKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
