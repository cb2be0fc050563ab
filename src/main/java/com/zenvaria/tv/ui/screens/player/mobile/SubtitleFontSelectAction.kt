/*
 * Applies a subtitle font by passing the option's preference value on, then pops the top entry of
 * viewStack.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.zenvaria.tv.ui.screens.player.SubtitleFontOption

internal class SubtitleFontSelectAction(
    private val onUpdateSubtitleFont: (String) -> Unit,
    private val fontOption: SubtitleFontOption,
    private val viewStack: SnapshotStateList<String>,
) : Function0<Unit> {
    override operator fun invoke() {
        onUpdateSubtitleFont(fontOption.preferenceValue)
        // An empty viewStack makes lastIndex -1, and this call throws.
        viewStack.removeAt(viewStack.lastIndex)
    }
}
