/*
 * Index-only key lookup over a mixed item list, delegating to the (index, item) key function.
 */
package com.zenvaria.tv.ui.screens.details

class ContentSectionItemKeys(
    private val key: ((Int, Any) -> (Any)),
    private val items: List<Any>
) : kotlin.jvm.functions.Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
