package com.zenvaria.tv.ui.screens.tv.live

/** Same as ItemTypeLambda, for another items block of the category list. */
class ItemTypeLambda2(
    val items: List<*>,
) : kotlin.jvm.functions.Function1<Int, Any?> {
    /**
     * Reading items[i] makes an out-of-range index throw, like the key lambda.
     */
    override fun invoke(i: Int): Any? { items[i]; return null }
}
