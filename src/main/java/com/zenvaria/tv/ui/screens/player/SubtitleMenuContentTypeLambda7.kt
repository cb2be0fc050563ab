package com.zenvaria.tv.ui.screens.player

// Every item shares the default (null) content type.
private class SubtitleMenuContentTypeLambda7(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Read only for its bounds check; the value is discarded.
        items[index]
        return null
    }
}
