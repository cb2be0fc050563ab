/*
 * Builds a list-key lookup that hands each index and its item to key.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.MediaItem

internal class ItemKeyFunction(private val key: (Int, Any?) -> Any, private val items: List<MediaItem>) : (Int) -> Any { override fun invoke(i: Int) = key(i, items[i]) }
