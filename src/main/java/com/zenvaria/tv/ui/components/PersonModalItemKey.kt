/*
 * Turns an index into key(index, items[index]); an out-of-range index throws.
 */
package com.zenvaria.tv.ui.components

class PersonModalItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
