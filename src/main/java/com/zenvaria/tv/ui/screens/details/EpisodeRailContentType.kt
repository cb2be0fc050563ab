package com.zenvaria.tv.ui.screens.details

internal class EpisodeRailContentType<T>(
    private val items: List<T>
) : (Int) -> Any? {
    // Rail items carry no content type.
    override fun invoke(index: Int): Any? {
        // An out-of-range index throws before null is returned.
        items[index]
        return null
    }
}
