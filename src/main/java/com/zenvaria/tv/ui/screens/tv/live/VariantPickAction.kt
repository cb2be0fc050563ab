/*
 * Zero-argument action that passes one fixed channel variant to the pick callback.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal class VariantPickAction(
    private val onPick: (EnrichedChannel) -> Unit,
    private val variant: EnrichedChannel,
) : () -> Unit {
    override operator fun invoke() { onPick(variant) }
}
