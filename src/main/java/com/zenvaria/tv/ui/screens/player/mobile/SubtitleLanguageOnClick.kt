/*
 * Records the clicked language in selectedLanguageName and then pushes "tracks" onto viewStack,
 * which SubtitleFontSelectAction pops from the end.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class SubtitleLanguageOnClick(
    private val langName: String,
    private val viewStack: SnapshotStateList<String>,
    private val selectedLanguageName: MutableState<String?>,
) : Function0<Unit> {
    override operator fun invoke() {
        selectedLanguageName.value = langName
        viewStack.add("tracks")
    }
}
