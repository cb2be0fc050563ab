package com.zenvaria.tv.data.repository

/** State of a tracking sync (Trakt); on COMPLETED the home screen reloads continue watching. */
enum class SyncStatus {
    IDLE,
    SYNCING,
    COMPLETED,
    FAILED
}
