/*
 * Retrofit declarations for Stremio addons, plus the Gson models of their JSON answers. Every
 * method takes its address through @Url, so the caller joins the addon's base address with the
 * resource path and Retrofit's base URL is not used. The response models default most fields to
 * null or empty, so sparse addon answers still map.
 */
package com.zenvaria.tv.data.api

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.zenvaria.tv.data.model.AddonCatalog
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Stremio-protocol addons. Each addon has its own address (typed by the user), so every call takes
 * the full URL: `BASE/manifest.json`, `BASE/catalog/TYPE/ID[/EXTRA].json`, `BASE/meta/TYPE/ID.json`,
 * `BASE/stream/TYPE/ID.json`, `BASE/subtitles/TYPE/ID.json`.
 */
interface StreamApi {
    @GET
    suspend fun getAddonManifest(@Url url: String): StremioManifest

    /**
     * The optional EXTRA segment, such as Stremio's search, skip or genre properties, is built
     * into url by the caller.
     */
    @GET
    suspend fun getAddonCatalog(@Url url: String): StremioCatalogResponse

    @GET
    suspend fun getAddonMeta(@Url url: String): StremioMetaResponse

    @GET
    suspend fun getAddonStreams(@Url url: String): StremioStreamResponse

    @GET
    suspend fun getAddonSubtitles(@Url url: String): StremioSubtitlesResponse
}

data class StremioManifestBehaviorHints(
    val configurable: Boolean = false,
    val configurationRequired: Boolean = false,
    val adult: Boolean = false
)

/**
 * resources mixes plain names with objects, so its entries stay raw JsonElement values for the
 * caller to inspect one by one.
 */
data class StremioManifest(
    val id: String,
    val name: String,
    val version: String? = null,
    val description: String? = null,
    val logo: String? = null,
    val types: List<String>? = null,
    /** Resource names, or objects with `name`, `types`, `idPrefixes`. */
    val resources: List<JsonElement>? = null,
    val catalogs: List<AddonCatalog>? = null,
    val idPrefixes: List<String>? = null,
    val behaviorHints: StremioManifestBehaviorHints? = null
)

data class StremioLink(val name: String? = null, val category: String? = null, val url: String? = null)

/**
 * Entries of a meta's videos list. Each id is the one that stream requests for that video use.
 */
data class StremioVideo(
    val id: String,
    val title: String? = null,
    val name: String? = null,
    val season: Int? = null,
    val episode: Int? = null,
    val released: String? = null,
    val thumbnail: String? = null,
    val overview: String? = null
)

/** A catalog entry (`metas`) or the full `meta` of a title. */
data class StremioMetaPreview(
    val id: String? = null,
    val type: String? = null,
    val name: String? = null,
    val poster: String? = null,
    val posterShape: String? = null,
    val background: String? = null,
    val logo: String? = null,
    val description: String? = null,
    val releaseInfo: String? = null,
    val released: String? = null,
    val imdbRating: String? = null,
    val genres: List<String>? = null,
    val runtime: String? = null,
    @SerializedName("imdb_id") val imdbId: String? = null,
    val links: List<StremioLink>? = null,
    val videos: List<StremioVideo>? = null
)

/**
 * Catalog entries may arrive under metas or under items, and either field may be null.
 */
data class StremioCatalogResponse(
    val metas: List<StremioMetaPreview>? = null,
    val items: List<StremioMetaPreview>? = null
)

data class StremioMetaResponse(val meta: StremioMetaPreview? = null)

data class StremioProxyHeaders(
    val request: Map<String, String>? = null,
    val response: Map<String, String>? = null
)

data class StremioStreamBehaviorHints(
    val notWebReady: Boolean? = null,
    val bingeGroup: String? = null,
    val filename: String? = null,
    val videoSize: Long? = null,
    val headers: Map<String, String>? = null,
    val proxyHeaders: StremioProxyHeaders? = null
)

data class StremioSubtitle(
    val id: String? = null,
    val url: String,
    val lang: String? = null
)

/**
 * A stream is located by url, externalUrl, ytId or infoHash. fileIdx picks the file within a
 * torrent and sources lists its peer sources. All of these are optional, so callers have to check
 * which one is set.
 */
data class StremioStream(
    val name: String? = null,
    val title: String? = null,
    val description: String? = null,
    val url: String? = null,
    val externalUrl: String? = null,
    val ytId: String? = null,
    val infoHash: String? = null,
    val fileIdx: Int? = null,
    val headers: Map<String, String>? = null,
    val behaviorHints: StremioStreamBehaviorHints? = null,
    val subtitles: List<StremioSubtitle>? = null,
    val sources: List<String>? = null
)

/**
 * A null list means the addon sent no streams field.
 */
data class StremioStreamResponse(val streams: List<StremioStream>? = null)

data class StremioSubtitlesResponse(val subtitles: List<StremioSubtitle>? = null)
