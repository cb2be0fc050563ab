package com.zenvaria.tv.ui.screens.tv.live

/** Content type lambda of the category list; every item has the null content type. */
class ItemTypeLambda(
    val items: List<*>,
) : kotlin.jvm.functions.Function1<Int, Any?> {
    /**
     * Reading items[i] makes an out-of-range index throw, like the key lambda.
     */
    override fun invoke(i: Int): Any? { items[i]; return null }
}
