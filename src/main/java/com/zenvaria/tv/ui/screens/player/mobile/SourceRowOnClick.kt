/*
 * Click handler for a source row that hands the chosen stream to onSelectSource and then calls
 * onClose, in that order.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import com.zenvaria.tv.data.model.StreamSource

internal class SourceRowOnClick(
    private val onSelectSource: (StreamSource) -> Unit,
    private val stream: StreamSource,
    private val onClose: () -> Unit,
) : Function0<Unit> {
    override operator fun invoke() {
        onSelectSource(stream)
        onClose()
    }
}
