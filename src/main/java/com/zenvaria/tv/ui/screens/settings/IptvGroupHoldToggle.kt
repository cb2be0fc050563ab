/*
 * Zero-argument callback that passes its stored group to onToggleHold.
 */
package com.zenvaria.tv.ui.screens.settings

internal class IptvGroupHoldToggle(private val onToggleHold: (String) -> Unit, private val group: String) : () -> Unit {
    override fun invoke() {
        onToggleHold(group)
    }
}
