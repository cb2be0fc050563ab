package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.ui.screens.tv.TvViewModel

import unnamed.jh5

@Suppress("UNCHECKED_CAST")
internal suspend fun loadSportsArtwork(
    metadata: jh5,
    viewModel: TvViewModel,
    addonArtwork: List<SportsEventArtwork>,
    sportsArtwork: MutableState<List<SportsEventArtwork>>
) {
    // The loaded metadata stays on metadata.i after this call.
    metadata.i = viewModel.loadSportsMetadata()
    // Loaded artwork comes first, then addon artwork; the cast assumes i holds SportsEventArtwork.
    sportsArtwork.value = (metadata.i as Collection<SportsEventArtwork>).plus(addonArtwork)
}
