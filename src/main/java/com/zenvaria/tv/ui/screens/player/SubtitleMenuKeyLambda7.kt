package com.zenvaria.tv.ui.screens.player

// Maps a list index to the key computed from its index and item.
private class SubtitleMenuKeyLambda7(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Throws if index is outside the bounds of items.
        return key(index, items[index])
    }
}
