/*
 * Turns a key function over index and item into one over the index alone.
 */
package com.zenvaria.tv.ui.screens.home

private class ItemKeyFunction(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
