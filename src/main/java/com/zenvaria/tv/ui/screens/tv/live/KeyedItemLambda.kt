package com.zenvaria.tv.ui.screens.tv.live

/** Item key lambda of the category list: applies [key] to the index and the item at it. */
class KeyedItemLambda(
    val key: (Int, Any?) -> Any?,
    val items: List<*>,
) : kotlin.jvm.functions.Function1<Int, Any?> {
    /**
     * An index outside items throws IndexOutOfBoundsException before the key is applied.
     */
    override fun invoke(i: Int): Any? = key.invoke(i, items[i])
}
