/*
 * Key function that returns null for every item it is given.
 */
package com.zenvaria.tv.ui.screens.tv.live

object NullItemKey : (Any?) -> Nothing? {
    override operator fun invoke(it: Any?) = null
}
