/*
 * Loads sports metadata through the view model, keeps it in a shared reference, and publishes it
 * with addon artwork appended into Compose state.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.ui.screens.tv.TvViewModel

import kotlin.jvm.internal.Ref

@Suppress("UNCHECKED_CAST")
internal suspend fun loadSportsArtwork(
    metadata: Ref.ObjectRef<Any?>,
    viewModel: TvViewModel,
    addonArtwork: List<SportsEventArtwork>,
    sportsArtwork: MutableState<List<SportsEventArtwork>>
) {
    // The loaded metadata stays on metadata.element after this call.
    metadata.element = viewModel.loadSportsMetadata()
    // The cast assumes loadSportsMetadata returns SportsEventArtwork items; the metadata items
    // come first, then addonArtwork, and duplicates are kept.
    sportsArtwork.value = (metadata.element as Collection<SportsEventArtwork>).plus(addonArtwork)
}
