/*
 * Resolves the stream sources of one series episode from one addon by building content-id
 * candidates and querying the addon's stream endpoint until a request yields streams. Addons that
 * the HTTP-local scraper runtime can handle skip all of this. For every other addon, invoke
 * derives the base URL, the anime status, the types whose meta the addon serves itself and the
 * episode id. It then runs three phases in order: primary candidates, native anime retries, and an
 * IMDb id built from the air date. Each phase stops early on streams or on a rate-limit cooldown.
 * requestEpisodeId tries one id across several request types and reads seriesMetaType, which the
 * meta lookup in invoke must set first.
 */
package com.zenvaria.tv.data.repository

import android.util.Log
import com.zenvaria.tv.data.api.StremioMetaPreview
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.util.AppLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeoutOrNull
import java.util.LinkedHashSet
import java.util.Locale

/**
 * Fetches the streams of one episode from one addon, trying content ids in order:
 * 1) HTTP-local scraper, 2) native/IMDb, anime and TMDB episode ids,
 * 3) native anime retry candidates, 4) IMDb air-date id, 5) empty.
 */
private class EpisodeStreamsFetcher(
    private val repository: StreamRepository,
    private val addon: Addon,
    private val imdbId: String,
    private val season: Int,
    private val episode: Int,
    private val tmdbId: Int?,
    private val title: String,
    private val startedAt: Long,
    private val genreIds: List<Int>,
    private val originalLanguage: String?,
    private val nativeAnimeAddonHint: Boolean,
    private val animeQueryOverride: String?,
    private val nativeType: String?,
    private val airDate: String?,
    private val tvdbId: Int?,
    private val extendedTimeout: Boolean
) {
    // Type under which the addon served its own series meta; tried first for stream requests.
    private var seriesMetaType: String? = null

    /**
     * Returns the first non-empty list that any phase produces, or an empty list; a cancellation
     * from any phase propagates out.
     */
    suspend fun invoke(scope: CoroutineScope): List<StreamSource> {
        // The scraper runtime alone answers for addons it can handle, and its result is recorded
        // and returned as is, with no id fallbacks.
        if (repository.httpLocalScraperRuntime.canHandle(addon)) {
            val sources = repository.httpLocalScraperRuntime.resolveEpisodeStreams(
                addon = addon,
                imdbId = imdbId,
                season = season,
                episode = episode,
                tmdbId = tmdbId,
                title = title
            )
            repository.recordAddonFetchOutcome(
                addonId = addon.id,
                success = sources.isNotEmpty(),
                latencyMs = System.currentTimeMillis() - startedAt
            )
            return sources
        }

        // Without an addon URL there is no endpoint to request, so the fetch ends at once.
        val url = addon.url ?: return emptyList()
        val (baseUrl, queryParams) = repository.getAddonBaseUrl(url)
        val isAnime = repository.animeMapper.isAnimeContent(tmdbId, genreIds, originalLanguage)
        // Anime content always qualifies for the native anime path; otherwise
        // shouldTryNativeAnimeFallback decides, and the addon hint widens which media kinds it
        // accepts.
        val shouldTryNativeAnime = if (isAnime) true else shouldTryNativeAnimeFallback(
            genreIds = genreIds,
            originalLanguage = originalLanguage,
            includeLooseMediaKinds = nativeAnimeAddonHint
        )
        // An addon flagged as native anime gets the native lookup timeout; every other addon gets
        // the general anime lookup timeout.
        val animeLookupTimeoutMs = if (nativeAnimeAddonHint) {
            repository.NATIVE_ANIME_ID_LOOKUP_TIMEOUT_MS
        } else {
            repository.ANIME_ID_LOOKUP_TIMEOUT_MS
        }
        // An override skips the lookup entirely; a lookup that times out leaves animeQuery null,
        // and the retry phase may resolve it again.
        var animeQuery = if (shouldTryNativeAnime) {
            animeQueryOverride ?: resolveAnimeQuery(animeLookupTimeoutMs)
        } else null

        // The caller's native type comes first, followed by the addon's container types, with
        // duplicates that differ only in case removed.
        val mediaTypes = (listOfNotNull(nativeType) + repository.nativeContainerTypes(addon))
            .distinctBy { it.lowercase(Locale.US) }
        val ownMetaTypes = mediaTypes.filter { addonServesOwnMeta(addon, it, imdbId) }
        // Content ids are path-encoded only for addons that serve their own meta for at least one
        // type.
        val encodeContentId = ownMetaTypes.isNotEmpty()

        // Addons without their own meta get the plain IMDb episode id, such as "$imdbId:2:5" for
        // season 2, episode 5.
        val seriesId = if (ownMetaTypes.isEmpty()) {
            "$imdbId:$season:$episode"
        } else {
            // A single 5000 ms budget covers the lookups for all own-meta types, which are tried
            // in order until one returns a preview.
            val meta = withTimeoutOrNull(5000L) {
                var found: StremioMetaPreview? = null
                for (type in ownMetaTypes) {
                    val preview = repository.fetchAddonMetaPreview(addon, type, imdbId)
                    if (preview != null) {
                        // The type recorded here is the one streamRequestTypes puts first for
                        // every request that follows.
                        seriesMetaType = type
                        found = preview
                        break
                    }
                }
                found
            }
            // When no episode id can be derived from the addon's meta, the fetch returns empty
            // without trying any other phase.
            nativeEpisodeStreamId(meta, season, episode) ?: return emptyList()
        }

        // Addons that understand anime ids (kitsu family or known aggregators).
        val supportsAnimeIds = repository.addonSupportsIdFamily(addon, "kitsu") ||
            url.contains("torrentio") ||
            url.contains("aiostreams") ||
            url.contains("mediafusion") ||
            url.contains("comet")
        // The anime query is used only if the addon takes anime ids and the query differs from
        // seriesId, so the same id is never requested twice.
        val useAnimeQuery = shouldTryNativeAnime && supportsAnimeIds && animeQuery != null && animeQuery != seriesId
        // For native-anime-hinted addons, anime ids prefer the "anime" request type over "series".
        val preferAnimePath = useAnimeQuery && nativeAnimeAddonHint
        val tmdbCandidate = buildTmdbEpisodeIdCandidate(
            tmdbId,
            season,
            episode,
            repository.addonSupportsIdFamily(addon, "tmdb")
        )

        // Holds a "contentId|preferAnimePath" key for each attempted request, so the same id under
        // a different path preference still counts as new.
        val triedEpisodeIds = LinkedHashSet<String>()
        var sources: List<StreamSource> = emptyList()
        val candidates = buildEpisodeIdCandidates(
            seriesId,
            if (useAnimeQuery) animeQuery else null,
            tmdbCandidate,
            preferAnimePath,
            true
        )
        for (candidate in candidates) {
            triedEpisodeIds.add("${candidate.contentId}|${candidate.preferAnimePath}")
            sources = requestEpisodeId(
                encodeContentId = encodeContentId,
                queryParams = queryParams,
                baseUrl = baseUrl,
                contentId = candidate.contentId,
                label = candidate.label,
                preferAnimePath = candidate.preferAnimePath
            )

            // Stops at the first candidate that returns streams, or as soon as the addon is
            // cooling down from a rate limit.
            if (sources.isNotEmpty() || AddonRateLimitTracker.isCoolingDown(addon.id)) break
        }

        // The retry phase runs only for native-anime-hinted addons that still have no streams and
        // are not rate-limited.
        if (
            sources.isEmpty() &&
            nativeAnimeAddonHint &&
            !AddonRateLimitTracker.isCoolingDown(addon.id)
        ) {
            // Makes a second attempt to resolve a query that earlier came back null because of a
            // timeout or an empty result, again with the native timeout.
            if (animeQuery == null && shouldTryNativeAnime) {
                animeQuery = resolveAnimeQuery(repository.NATIVE_ANIME_ID_LOOKUP_TIMEOUT_MS)
            }
            // A TMDB retry id is offered only when the TMDB id is known and the addon supports the
            // tmdb id family.
            val tmdbRetryId = if (tmdbId != null && repository.addonSupportsIdFamily(addon, "tmdb")) {
                "tmdb:$tmdbId:$season:$episode"
            } else {
                null
            }
            // Drops the retry candidates already requested in the first phase under the same path
            // preference.
            val retryCandidates = buildNativeAnimeRetryCandidates(seriesId, animeQuery, tmdbRetryId)
                .filter { "${it.contentId}|${it.preferAnimePath}" !in triedEpisodeIds }
            for (candidate in retryCandidates) {
                triedEpisodeIds.add("${candidate.contentId}|${candidate.preferAnimePath}")
                sources = requestEpisodeId(
                    encodeContentId = encodeContentId,
                    queryParams = queryParams,
                    baseUrl = baseUrl,
                    contentId = candidate.contentId,
                    label = "retry_${candidate.label}",
                    preferAnimePath = candidate.preferAnimePath
                )
                if (sources.isNotEmpty()) {
                    AppLogger.breadcrumb(
                        category = "Sources",
                        message = "episode_native_anime_retry_success addon=${addon.id} candidate=${candidate.label}",
                        level = "info"
                    )
                    break
                }
                // A failed retry that triggered a cooldown ends the retries, so the rate-limited
                // addon receives no further requests.
                if (AddonRateLimitTracker.isCoolingDown(addon.id)) break
            }
        }

        // The air-date fallback runs last, and only when both earlier phases came back empty.
        if (sources.isEmpty()) {
            val animeAirDate = airDate
            // Requires at least ten characters; a value like "2021-03-01T10:00" still fails
            // because its third part does not parse as an integer.
            if (animeAirDate != null && animeAirDate.length >= 10 &&
                !AddonRateLimitTracker.isCoolingDown(addon.id)) {
                try {
                    val parts = animeAirDate.split("-")
                    if (parts.size == 3) {
                        val year = parts[0].toIntOrNull()
                        val month = parts[1].toIntOrNull()
                        val day = parts[2].toIntOrNull()

                        if (year != null && month != null && day != null) {
                            // Trace: "2021-03-01" sets year 2021, month index 2 and day 1, so
                            // DAY_OF_YEAR is 31 + 28 + 1 = 60 and dateId becomes
                            // "$imdbId:2021:60".
                            val cal = java.util.Calendar.getInstance().apply {
                                set(java.util.Calendar.YEAR, year)
                                set(java.util.Calendar.MONTH, month - 1)
                                set(java.util.Calendar.DAY_OF_MONTH, day)
                            }
                            val dayOfYear = cal.get(java.util.Calendar.DAY_OF_YEAR)
                            val dateId = "$imdbId:$year:$dayOfYear"

                            val airDateUrl = streamUrl(encodeContentId, queryParams, baseUrl, "series", dateId)
                            // The timeout is chosen in the same priority order as
                            // requestEpisodeId: extended first, then native anime, then slow
                            // aggregator, then the default.
                            val airDateTimeoutMs = when {
                                extendedTimeout -> repository.ADDON_EXTENDED_SINGLE_STREAM_REQUEST_TIMEOUT_MS
                                nativeAnimeAddonHint -> repository.ADDON_NATIVE_ANIME_SINGLE_STREAM_REQUEST_TIMEOUT_MS
                                usesSlowAggregatorTimeout(addon) -> repository.ADDON_AGGREGATOR_SINGLE_STREAM_REQUEST_TIMEOUT_MS
                                else -> repository.ADDON_SINGLE_STREAM_REQUEST_TIMEOUT_MS
                            }
                            val response = withTimeoutOrNull(airDateTimeoutMs) {
                                repository.streamApi.getAddonStreams(airDateUrl)
                            }
                            // A timed-out request yields a null response, which is processed as an
                            // empty stream list.
                            val processedSources = repository.processStreams(response?.streams ?: emptyList(), addon)
                            if (processedSources.isNotEmpty()) {
                                sources = processedSources
                            }
                        }
                    }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so that the whole fetch stops; other exceptions are
                    // logged and end the fallback with no streams.
                    throw e
                } catch (e: Exception) {
                    // Recording the rate limit makes isCoolingDown true for this addon in later
                    // checks.
                    if (AddonRateLimitTracker.isRateLimitError(e)) {
                        AddonRateLimitTracker.recordRateLimit(addon.id)
                    }
                    Log.w(
                        repository.TAG,
                        "[StreamFetch][Episode] airDate failure addon=${addon.name} addonId=${addon.id} " +
                            "error=${repository.toShortLogMessage(e)}"
                    )
                    AppLogger.breadcrumb(
                        category = "Sources",
                        message = "episode_airdate_fallback_failed addon=${addon.id} error=${e::class.java.simpleName}",
                        level = "warning"
                    )
                }
            }
        }

        // Latency is measured from the caller-supplied startedAt, so it includes any time spent
        // before this fetcher started.
        repository.recordAddonFetchOutcome(
            addonId = addon.id,
            success = sources.isNotEmpty(),
            latencyMs = System.currentTimeMillis() - startedAt
        )
        return sources
    }

    /**
     * Tries one content id under each request type in turn and returns the first non-empty
     * processed result. A timeout or an empty response moves on to the next type. A rate-limit
     * error stops the loop, and any other error is logged before the next type is tried.
     */
    private suspend fun requestEpisodeId(
        encodeContentId: Boolean,
        queryParams: String?,
        baseUrl: String,
        contentId: String,
        label: String,
        preferAnimePath: Boolean = false
    ): List<StreamSource> {
        // Extended timeouts win over the native anime hint, which wins over the slow-aggregator
        // check.
        val timeoutMs = when {
            extendedTimeout -> repository.ADDON_EXTENDED_SINGLE_STREAM_REQUEST_TIMEOUT_MS
            nativeAnimeAddonHint -> repository.ADDON_NATIVE_ANIME_SINGLE_STREAM_REQUEST_TIMEOUT_MS
            usesSlowAggregatorTimeout(addon) -> repository.ADDON_AGGREGATOR_SINGLE_STREAM_REQUEST_TIMEOUT_MS
            else -> repository.ADDON_SINGLE_STREAM_REQUEST_TIMEOUT_MS
        }
        var lastError: Exception? = null
        for (type in streamRequestTypes(contentId, preferAnimePath)) {
            val url = streamUrl(encodeContentId, queryParams, baseUrl, type, contentId)
            try {
                val response = withTimeoutOrNull(timeoutMs) {
                    repository.streamApi.getAddonStreams(url)
                }
                if (response == null) {
                    Log.w(
                        repository.TAG,
                        "[StreamFetch][Episode] $label request timeout addon=${addon.name} addonId=${addon.id} " +
                            "type=$type timeoutMs=$timeoutMs"
                    )
                    // A timed-out type does not set lastError, so if every type times out, no
                    // failure breadcrumb is logged.
                    continue
                }
                val processed = repository.processStreams(response.streams ?: emptyList(), addon)
                if (processed.isNotEmpty()) {
                    return processed
                }
            } catch (e: CancellationException) {
                // Rethrown so cancellation, or a deadline set by an enclosing withTimeout, stops the whole fetch;
                // this request's own timeout never lands here because withTimeoutOrNull turns it
                // into null.
                throw e
            } catch (e: Exception) {
                lastError = e
                // After a rate limit, no further types are tried for this id, since the addon is
                // now cooling down.
                if (AddonRateLimitTracker.isRateLimitError(e)) {
                    AddonRateLimitTracker.recordRateLimit(addon.id)
                    break
                }
                Log.w(
                    repository.TAG,
                    "[StreamFetch][Episode] $label failure addon=${addon.name} addonId=${addon.id} " +
                        "type=$type error=${repository.toShortLogMessage(e)}"
                )
            }
        }
        // A breadcrumb is logged if any type threw, even when later types timed out instead.
        if (lastError != null) {
            AppLogger.breadcrumb(
                category = "Sources",
                message = "episode_${label}_failed addon=${addon.id} error=${lastError.javaClass.simpleName}",
                level = "warning"
            )
        }
        return emptyList()
    }

    /**
     * Returns null when the lookup exceeds the given timeout, the same as when the lookup finds no
     * query.
     */
    private suspend fun resolveAnimeQuery(timeoutMs: Long): String? {
        return withTimeoutOrNull(timeoutMs) {
            repository.resolveAnimeSearchQuery(
                tmdbId = tmdbId,
                tvdbId = tvdbId,
                title = title,
                imdbId = imdbId,
                season = season,
                episode = episode
            )
        }
    }

    /**
     * Example: with seriesMetaType "tv" and both types supported, preferAnimePath true gives
     * ["tv","anime","series"] and false gives ["tv","series","anime"].
     */
    private fun streamRequestTypes(contentId: String, preferAnimePath: Boolean): List<String> {
        val types = ArrayList<String>()
        seriesMetaType?.let { types.add(it) }
        if (preferAnimePath && repository.addonSupportsStreamRequest(addon, "anime", contentId)) {
            types.add("anime")
        }
        if (repository.addonSupportsStreamRequest(addon, "series", contentId)) {
            types.add("series")
        }
        if (!preferAnimePath && repository.addonSupportsStreamRequest(addon, "anime", contentId)) {
            types.add("anime")
        }
        val distinctTypes = types.distinct()
        // When no type is supported and no meta type was recorded, the method falls back to
        // "series", so at least one request is always made.
        return if (distinctTypes.isEmpty()) listOf("series") else distinctTypes
    }

    private fun streamUrl(
        encodeContentId: Boolean,
        queryParams: String?,
        baseUrl: String,
        type: String,
        contentId: String
    ): String {
        // The type is always encoded, while the id is encoded only for own-meta addons; the query
        // string, when present, is appended unchanged.
        val encodedId = if (encodeContentId) contentId.encodePathSegment() else contentId
        val encodedType = type.encodePathSegment()
        return if (queryParams != null) {
            "$baseUrl/stream/$encodedType/$encodedId.json?$queryParams"
        } else {
            "$baseUrl/stream/$encodedType/$encodedId.json"
        }
    }

}

/** Fetches one addon's streams for one episode; StreamRepository.fetchAddonStreams calls it. */
internal suspend fun StreamRepository.fetchEpisodeStreamsFromAddon(
    scope: CoroutineScope,
    addon: Addon,
    imdbId: String,
    season: Int,
    episode: Int,
    tmdbId: Int?,
    title: String,
    startedAt: Long,
    genreIds: List<Int>,
    originalLanguage: String?,
    nativeAnimeAddonHint: Boolean,
    animeQueryOverride: String?,
    nativeType: String?,
    airDate: String?,
    tvdbId: Int?,
    extendedTimeout: Boolean
): List<StreamSource> = EpisodeStreamsFetcher(
    this, addon, imdbId, season, episode, tmdbId, title, startedAt, genreIds, originalLanguage,
    nativeAnimeAddonHint, animeQueryOverride, nativeType, airDate, tvdbId, extendedTimeout
).invoke(scope)
