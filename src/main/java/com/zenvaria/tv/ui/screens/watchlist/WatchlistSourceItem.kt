package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.repository.HomeServerRepository

/** A list the library can show: the profile's watchlist, a catalog, or a home server's library. */
sealed class WatchlistSourceItem {
    abstract val id: String
    abstract val title: String

    object MyWatchlist : WatchlistSourceItem() {
        override val id: String = "my_watchlist"
        override val title: String = "My Watchlist"
    }

    /** A library of a connected home server; [HomeServerLibrary.collectionType] picks its icon. */
    data class HomeServer(val candidate: HomeServerLibrary) : WatchlistSourceItem() {
        override val id: String get() = "home_server:" + candidate.connection.serverId
        override val title: String get() = candidate.connection.displayName
    }

    data class Catalog(val config: CatalogConfig) : WatchlistSourceItem() {
        override val id: String get() = "catalog:" + config.id
        override val title: String get() = config.title
    }
}

/** A home server library the library screen can page; "movie" libraries hold only movies. */
data class HomeServerLibrary(
    val connection: HomeServerRepository.HomeServerConnection,
    val collectionType: String = "",
)
