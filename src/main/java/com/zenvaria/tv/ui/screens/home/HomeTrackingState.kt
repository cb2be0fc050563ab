package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.repository.sync.SyncProvider

/** Where the profile reads Continue Watching and the watched marks from (null: the app's own data). */
internal data class HomeTrackingState(
    val continueWatchingSource: SyncProvider?,
    val watchedSource: SyncProvider?,
)
