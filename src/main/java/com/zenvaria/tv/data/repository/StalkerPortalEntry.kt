package com.zenvaria.tv.data.repository

/** A Stalker middleware portal the user added by its address and the MAC address it knows. */
data class StalkerPortalEntry(
    val id: String,
    val name: String,
    val portalUrl: String,
    val macAddress: String,
    val enabled: Boolean = true,
    val importLiveTv: Boolean = true,
    val importVod: Boolean = true,
    val importSeries: Boolean = true,
)
