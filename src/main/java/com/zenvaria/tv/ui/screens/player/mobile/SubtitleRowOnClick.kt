/*
 * Click handler for a subtitle row that passes sub, which may be null, to onSelectSubtitle and
 * then calls onClose.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import com.zenvaria.tv.data.model.Subtitle

internal class SubtitleRowOnClick(
    private val onSelectSubtitle: (Subtitle?) -> Unit,
    private val sub: Subtitle?,
    private val onClose: () -> Unit,
) : Function0<Unit> {
    override operator fun invoke() {
        onSelectSubtitle(sub)
        onClose()
    }
}
