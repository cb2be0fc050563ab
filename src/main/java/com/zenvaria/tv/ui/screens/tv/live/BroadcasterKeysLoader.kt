/*
 * Collects the keys that sportsBroadcasterKeys derives from every broadcaster on the current
 * artwork fixtures into one set, reading the state's value only.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.SportsEventArtwork

internal suspend fun loadBroadcasterKeys(
    sportsArtwork: MutableState<List<SportsEventArtwork>>,
): Set<String> {
    // A null fixture or broadcaster list counts as empty, and keys shared by different
    // broadcasters collapse in the set.
    return sportsArtwork.value
            .asSequence()
            .flatMap { artwork -> artwork.fixture?.broadcasters.orEmpty().asSequence() }
            // Each broadcaster is expanded into keys only once per name/country pair
            .distinctBy { broadcaster -> broadcaster.name to broadcaster.country }
            .flatMap { broadcaster ->
                sportsBroadcasterKeys(
                    name = broadcaster.name,
                    country = broadcaster.country,
                ).asSequence()
            }
            .toSet()
}
