package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.StremioMetaPreview
import com.zenvaria.tv.data.model.Addon
import java.net.URLEncoder

/** TMDB genre id of animation. */
private const val ANIMATION_GENRE_ID = 16

/**
 * Whether an addon might still know a title as anime although the anime mapper did not say so:
 * animation from Japan, or (with [includeLooseMediaKinds], for addons built for anime) any
 * animation or any Japanese, Chinese or Korean title.
 */
internal fun shouldTryNativeAnimeFallback(
    genreIds: List<Int>,
    originalLanguage: String?,
    includeLooseMediaKinds: Boolean
): Boolean {
    val animated = ANIMATION_GENRE_ID in genreIds
    val language = originalLanguage?.lowercase()
    if (animated && language == "ja") return true
    if (!includeLooseMediaKinds) return false
    return animated || language == "ja" || language == "zh" || language == "ko"
}

/** `tmdb:<id>:<season>:<episode>` for addons that take TMDB ids, else null. */
internal fun buildTmdbEpisodeIdCandidate(tmdbId: Int?, season: Int, episode: Int, supportsTmdb: Boolean): String? =
    if (supportsTmdb && tmdbId != null && tmdbId > 0) "tmdb:$tmdbId:$season:$episode" else null

/**
 * The ids to ask one addon for, in order: the series id, the anime id and the TMDB id. With
 * [preferAnimePath] the anime id goes first and is asked under the anime type first.
 */
internal fun buildEpisodeIdCandidates(
    seriesId: String,
    animeQuery: String?,
    tmdbCandidate: String?,
    preferAnimePath: Boolean,
    includeTmdb: Boolean
): List<EpisodeIdCandidate> {
    val series = EpisodeIdCandidate(seriesId, "primary", false)
    val anime = animeQuery?.let { EpisodeIdCandidate(it, "anime", preferAnimePath) }
    val tmdb = tmdbCandidate?.takeIf { includeTmdb }?.let { EpisodeIdCandidate(it, "tmdb", false) }
    val ordered = if (preferAnimePath) listOf(anime, series, tmdb) else listOf(series, anime, tmdb)
    return ordered.filterNotNull().distinctBy { "${it.contentId}|${it.preferAnimePath}" }
}

/** Second pass for addons built for anime: each id again with the anime path, then the TMDB id. */
internal fun buildNativeAnimeRetryCandidates(
    seriesId: String,
    animeQuery: String?,
    tmdbCandidate: String?
): List<EpisodeIdCandidate> = listOfNotNull(
    animeQuery?.let { EpisodeIdCandidate(it, "anime", true) },
    EpisodeIdCandidate(seriesId, "series_anime", true),
    tmdbCandidate?.let { EpisodeIdCandidate(it, "tmdb", false) }
)

/** Aggregator addons ask many sources per request and get the longer aggregator timeout. */
internal fun usesSlowAggregatorTimeout(addon: Addon): Boolean {
    val url = addon.url?.lowercase().orEmpty()
    return url.contains("aiostreams") || url.contains("mediafusion") || url.contains("comet")
}

/** Percent-encodes one path segment (spaces as %20). */
internal fun String.encodePathSegment(): String =
    URLEncoder.encode(this, "UTF-8").replace("+", "%20")

/** Whether the addon serves the meta of IMDb titles of [type] itself (so its own episode ids apply). */
internal fun addonServesOwnMeta(addon: Addon, type: String, imdbId: String): Boolean =
    imdbId.startsWith("tt") && "meta" in addon.resources && addon.types.any { it.equals(type, ignoreCase = true) }

/**
 * The addon's own id of an episode: the id of the meta's video with that season and episode,
 * else the Stremio form `<meta id>:<season>:<episode>`; null without meta.
 */
internal fun nativeEpisodeStreamId(meta: StremioMetaPreview?, season: Int, episode: Int): String? {
    val id = meta?.id?.takeIf { it.isNotBlank() } ?: return null
    return meta.videos?.firstOrNull { it.season == season && it.episode == episode }?.id ?: "$id:$season:$episode"
}
