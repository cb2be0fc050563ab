package com.zenvaria.tv.data.repository.sync

/**
 * Where a [TrackingFeature] is read from. [AUTO] reads Trakt when it is connected, else Simkl;
 * [TRAKT] and [SIMKL] read that service only; with no service connected the app's own data is read.
 */
enum class TrackingReadMode {
    AUTO,
    TRAKT,
    SIMKL;

    /** The service to read given which are connected, or null for the app's own data. */
    fun resolve(traktConnected: Boolean, simklConnected: Boolean): SyncProvider? = when (this) {
        AUTO -> when {
            traktConnected -> SyncProvider.TRAKT
            simklConnected -> SyncProvider.SIMKL
            else -> null
        }
        TRAKT -> SyncProvider.TRAKT.takeIf { traktConnected }
        SIMKL -> SyncProvider.SIMKL.takeIf { simklConnected }
    }
}
