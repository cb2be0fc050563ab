@file:JvmName("TrailerPlayerSupportKt")
package com.zenvaria.tv.ui.components

import androidx.media3.common.TrackSelectionParameters
import com.zenvaria.tv.data.api.InAppYouTubeExtractor
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** How [TrailerPlayer] reaches the app's YouTube extractor from the singleton component. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface TrailerPlayerEntryPoint {
    fun inAppYouTubeExtractor(): InAppYouTubeExtractor
}

/** Trailers play at most at 1080p. */
fun TrackSelectionParameters.forFullHdTrailer(): TrackSelectionParameters =
    buildUpon().setMaxVideoSize(1920, 1080).build()
