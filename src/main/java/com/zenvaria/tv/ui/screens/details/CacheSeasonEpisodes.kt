package com.zenvaria.tv.ui.screens.details

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.zenvaria.tv.data.model.Episode

// Caches the episodes only when every one of them belongs to the current season
internal fun cacheSeasonEpisodes(
    episodes: List<Episode>,
    cachedSeasonEpisodes: SnapshotStateMap<Int, List<Episode>>,
    currentSeason: Int
) {
    // An empty list never replaces episodes already cached for the season.
    if (episodes.isEmpty()) return
    // A list with a season 2 episode while currentSeason is 3 is skipped.
    if (episodes.all { it.seasonNumber == currentSeason }) {
        cachedSeasonEpisodes[currentSeason] = episodes
    }
}
