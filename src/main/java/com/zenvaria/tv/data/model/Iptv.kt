package com.zenvaria.tv.data.model

/** DRM of a channel: [scheme] ("clearkey", "widevine", ...) and its licence address. */
data class IptvDrmInfo(
    val scheme: String,
    val licenseUrl: String? = null
)

/** A live channel from a playlist or portal; [catchupDays] is how far back its provider keeps an archive. */
data class IptvChannel(
    val id: String,
    val name: String,
    val streamUrl: String,
    val group: String = "",
    val logo: String? = null,
    val epgId: String? = null,
    val tvgName: String? = null,
    val language: String? = null,
    val providerChannelNumber: String? = null,
    val requestHeaders: Map<String, String>? = null,
    val drmInfo: IptvDrmInfo? = null,
    val catchupDays: Int = 0
)

/** One guide entry; times are UTC epoch milliseconds, the end exclusive. */
data class IptvProgram(
    val title: String,
    val startUtcMillis: Long,
    val endUtcMillis: Long,
    val description: String? = null,
    val category: String? = null
) {
    fun isLive(nowMillis: Long): Boolean = nowMillis in startUtcMillis until endUtcMillis
}

/** Guide of one channel around now: the current, next and later programmes. */
data class IptvNowNext(
    val now: IptvProgram? = null,
    val next: IptvProgram? = null,
    val later: IptvProgram? = null,
    val upcoming: List<IptvProgram> = emptyList(),
    val recent: List<IptvProgram> = emptyList()
)
