package com.zenvaria.tv.data.repository

/** State of the sync with the cloud account, as the home screen shows it. */
enum class CloudSyncStatus {
    SIGNED_OUT,
    IDLE,
    SYNCING,
    SYNCED,
    FAILED
}
