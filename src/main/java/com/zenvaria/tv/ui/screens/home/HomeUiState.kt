package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.repository.CloudSyncStatus
import com.zenvaria.tv.updater.UpdateStatus

/** What the home screen shows: its rows, the hero, the update dialog and the profile's display settings. */
data class HomeUiState(
    val categories: List<Category> = emptyList(),
    val isLoading: Boolean = true,
    val isInitialLoad: Boolean = true,
    val isRefreshing: Boolean = false,
    val error: String? = null,
    val heroItem: MediaItem? = null,
    val heroLogoUrl: String? = null,
    val heroTrailerUrl: String? = null,
    val cardLogoUrls: Map<String, String> = emptyMap(),
    val categoryHasMore: Map<String, Boolean> = emptyMap(),
    val appUpdateStatus: UpdateStatus? = null,
    val showAppUpdateDialog: Boolean = false,
    val isUpdatingBeforeLoad: Boolean = false,
    val cloudSyncStatus: CloudSyncStatus = CloudSyncStatus.IDLE,
    val trailerAutoPlay: Boolean = false,
    val trailerSoundEnabled: Boolean = false,
    val trailerDelaySeconds: Int = 3,
    val trailerInCards: Boolean = false,
    val netflixStyleHome: Boolean = false,
    val showBudget: Boolean = false,
    val clockFormat: String = "24h",
    val smoothScrolling: Boolean = true,
)
