/*
 * Key function that ignores its argument and always returns null.
 */
package com.zenvaria.tv.ui.screens.settings

private object ItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
