/*
 * Zero-argument callback that passes its stored group string to onToggleHidden.
 */
package com.zenvaria.tv.ui.screens.settings

internal class IptvGroupHiddenToggle(private val onToggleHidden: (String) -> Unit, private val group: String) : () -> Unit {
    override fun invoke() {
        onToggleHidden(group)
    }
}
