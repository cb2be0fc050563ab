package com.zenvaria.tv.data.repository.sync

/** The tracked data whose read source can be chosen per feature. */
enum class TrackingFeature {
    WATCHLIST,
    CONTINUE_WATCHING,
    WATCHED
}
