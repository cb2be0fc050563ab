package com.zenvaria.tv.data.repository

/** A service a title streams on: by subscription, free or with ads. */
data class StreamingService(val id: Int, val name: String, val logoUrl: String?)

/** Where a title streams in [region] (TMDB watch providers), best placed first; [link] is TMDB's watch page. */
data class StreamingServicesResult(
    val region: String,
    val services: List<StreamingService>,
    val link: String? = null
)
