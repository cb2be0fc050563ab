/*
 * Adapts a two-argument key lambda into an index-only key function, passing each item alongside
 * its index.
 */
package com.zenvaria.tv.ui.screens.home

class MobileHomeRowsKeyFunction(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
