/*
 * Asks the view model for the episode before current within args.mediaId, or gets null.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.EpisodeIdentity

suspend fun fetchPreviousEpisode(
    model: PlayerViewModel,
    args: PlayerScreenArgs,
    current: EpisodeIdentity
): EpisodeIdentity? {
    return model.adjacentEpisodeIdentity(args.mediaId, current, forward = false)
}
