package com.zenvaria.tv.ui.screens.tv.live

/** Same as KeyedItemLambda, for another items block of the category list. */
class KeyedItemLambda2(
    val key: (Int, Any?) -> Any?,
    val items: List<*>,
) : kotlin.jvm.functions.Function1<Int, Any?> {
    /**
     * An index outside items throws IndexOutOfBoundsException before the key is applied.
     */
    override fun invoke(i: Int): Any? = key.invoke(i, items[i])
}
