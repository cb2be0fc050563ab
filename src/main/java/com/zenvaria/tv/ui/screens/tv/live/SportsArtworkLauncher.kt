/*
 * Runs loadSportsArtwork in a new coroutine on the given scope and returns its handle so callers
 * can cancel or join it.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.ui.screens.tv.TvViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

import kotlin.jvm.internal.Ref

internal fun launchSportsArtwork(
    scope: CoroutineScope,
    metadata: Ref.ObjectRef<Any?>,
    viewModel: TvViewModel,
    addonArtwork: List<SportsEventArtwork>,
    sportsArtwork: MutableState<List<SportsEventArtwork>>
): Job = scope.async {
    loadSportsArtwork(metadata, viewModel, addonArtwork, sportsArtwork)
}
