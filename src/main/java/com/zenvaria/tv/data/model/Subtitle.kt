package com.zenvaria.tv.data.model

/** A subtitle track: an external file at [url], or a track embedded in the stream. */
data class Subtitle(
    val id: String,
    val url: String = "",
    val lang: String = "",
    val label: String? = null,
    val provider: String? = null,
    val isEmbedded: Boolean = false,
    val isForced: Boolean = false
)
