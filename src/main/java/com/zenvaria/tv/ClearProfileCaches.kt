/*
 * Resets per-profile state in one suspend call. It clears the Trakt, watch history, watchlist and
 * IPTV caches first. It then sets the profile manager's current id and name to "default" and
 * clears the repository's active profile.
 */
package com.zenvaria.tv

import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.ProfileRepository
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.WatchHistoryRepository
import com.zenvaria.tv.data.repository.WatchlistRepository

internal suspend fun clearProfileCaches(
    traktRepository: TraktRepository,
    watchHistoryRepository: WatchHistoryRepository,
    watchlistRepository: WatchlistRepository,
    iptvRepository: IptvRepository,
    profileManager: ProfileManager,
    profileRepository: ProfileRepository
) {
    // The steps run one after another, so if any step throws, the later resets are skipped,
    // including the profile switch.
    traktRepository.clearAllProfileCaches()
    watchHistoryRepository.clearProfileCaches()
    watchlistRepository.clearWatchlistCache()
    iptvRepository.invalidateCache()
    profileManager.setCurrentProfileId("default")
    profileManager.setCurrentProfileName("default")
    profileRepository.clearActiveProfile()
}
