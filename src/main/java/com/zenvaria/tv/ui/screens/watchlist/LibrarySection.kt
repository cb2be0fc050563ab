package com.zenvaria.tv.ui.screens.watchlist

/** The tabs of the library screen. */
enum class LibrarySection(val title: String) {
    WATCHLIST("Watchlist"),
    COLLECTIONS("Collections"),
    HOME_SERVER("Home server"),
    CALENDAR("Calendar"),
}

/** What the library's tabs are built from: the sections on offer and the home-server sources. */
data class HomeLibraryUiState(
    val sections: List<LibrarySection>,
    val servers: List<WatchlistSourceItem.HomeServer>,
)
