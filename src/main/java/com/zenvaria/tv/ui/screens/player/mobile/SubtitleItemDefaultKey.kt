/*
 * Key function that returns null for any item.
 */
package com.zenvaria.tv.ui.screens.player.mobile

object SubtitleItemDefaultKey : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
