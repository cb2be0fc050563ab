/*
 * Keys each placeholder cell as skeleton- plus its index; index must be within items.
 */
package com.zenvaria.tv.ui.screens.collections

private class SkeletonItemKey(private val items: List<Int>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        items[index]
        return "skeleton-$index"
    }
}
