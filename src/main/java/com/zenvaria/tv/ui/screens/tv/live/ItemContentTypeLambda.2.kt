/*
 * Maps a lazy-list index to its row's content type through contentType.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal class ItemContentTypeLambda(
    private val contentType: (SearchResult) -> Any?,
    private val items: List<SearchResult>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
