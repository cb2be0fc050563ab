package com.zenvaria.tv.ui.components

// The content type is always null; the item is still looked up.
class PersonModalContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An out-of-range index still throws, since the item is read first.
     */
    override fun invoke(index: Int): Any? = items[index]?.let { null }
}
