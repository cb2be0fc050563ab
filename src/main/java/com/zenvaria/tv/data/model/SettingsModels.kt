package com.zenvaria.tv.data.model

import java.time.LocalDate

/** Whether addons are asked for streams one after another or all at once. */
enum class StreamSearchMode {
    SEQUENTIAL,
    PARALLEL
}

/** Stream sources other than addons that can be switched on and off. */
enum class StreamIntegrationType {
    TELEGRAM,
    IPTV_VOD
}

/** The VOD catalog of a Stalker portal. */
enum class StalkerCatalogKind {
    MOVIES,
    SERIES
}

/** Limits a stream must stay within to be picked by autoplay; null means no limit. */
data class AutoplayLimits(
    val maxQuality: String? = null,
    val maxSizeBytes: Long? = null
)

/** A user's filter that hides streams whose name matches [regexPattern] on the device named. */
data class QualityFilterConfig(
    val id: String,
    val deviceName: String = "",
    val regexPattern: String = "",
    val enabled: Boolean = true
)

/** A catalog found by the catalog search, which can be added as a row. */
data class CatalogDiscoveryResult(
    val title: String,
    val sourceUrl: String,
    val sourceType: CatalogSourceType,
    val description: String? = null,
    val itemCount: Int? = null
)

/** A shared set of catalogs that is imported (and deleted) as one pack. */
data class CatalogPackManifest(
    val id: String = "",
    val name: String = "",
    val description: String? = null,
    val catalogs: List<CatalogConfig> = emptyList()
)

/** A title's release on the release calendar. */
data class CalendarRelease(
    val media: MediaItem,
    val date: LocalDate,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val episodeTitle: String? = null
)
