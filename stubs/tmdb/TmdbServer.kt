/*
 * Builds TMDB-shaped JSON for each request from the loaded data files. handle checks the path and
 * api_key, route dispatches on the segment after 3, and the item and details builders assemble
 * maps that Gson writes out. Unlike TMDB, any non-empty api_key passes and no Authorization Bearer
 * header is read, so a request that authenticates only by header gets 401.
 */
package stubs.tmdb

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.concurrent.Executors

/**
 * Stand-in for TMDB: the v3 API (api.themoviedb.org/3) and its image host (image.tmdb.org/t/p),
 * on 127.0.0.1. It answers from the small data files beside it (movies.json, tv.json,
 * people.json, lists.json, genres.json, watch_providers.json): trending, discover with its filters (genres, keywords, votes, language, origin country, dates) and sort orders,
 * search, movie/tv details with append_to_response, seasons, credits, videos, images, external
 * ids, release dates, content ratings, watch providers per country, find by external id, lists, people and genre lists, each
 * computed from the request (query, page, filters, ids, language). Titles and overviews come in
 * the requested language where the data has a translation. Pages hold [pageSize] results (TMDB:
 * 20) so that a handful of titles still makes several pages. A missing api_key gives 401, an
 * unknown id 404, as TMDB answers. Images are the placeholder PNGs in images/, chosen by the
 * first part of the file name (poster_…, backdrop_…, still_…, profile_…, logo_…).
 */
class TmdbServer private constructor(
    private val server: HttpServer,
    private val dir: File,
    private val pageSize: Int
) {
    /** Milliseconds every answer waits before it is sent (to let tests run into a client timeout). */
    @Volatile var delayMs: Long = 0

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/3/"
    val imageBaseUrl: String get() = "http://127.0.0.1:$port/t/p/"

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val movies = load("movies.json").asJsonArray.map { it.asJsonObject }
    private val shows = load("tv.json").asJsonArray.map { it.asJsonObject }
    private val people = load("people.json").asJsonArray.map { it.asJsonObject }
    private val lists = load("lists.json").asJsonArray.map { it.asJsonObject }
    private val genres = load("genres.json").asJsonObject
    private val watchProviders = load("watch_providers.json").asJsonObject

    private class Answer(val status: Int, val body: Any?)
    private class Request(val segments: List<String>, val query: Map<String, List<String>>) {
        fun param(name: String): String? = query[name]?.lastOrNull()?.takeIf { it.isNotEmpty() }
        fun all(name: String): List<String> = query[name].orEmpty().filter { it.isNotEmpty() }
        /**
         * Only the part before '-' is kept, so pt-BR and pt-PT get the same text, unlike TMDB,
         * which tells regional translations apart.
         */
        val language: String get() = param("language")?.substringBefore('-')?.lowercase() ?: "en"
    }

    private fun load(name: String): JsonElement = JsonParser.parseString(File(dir, name).readText())

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        try {
            if (delayMs > 0) Thread.sleep(delayMs)
            val path = exchange.requestURI.rawPath
            val segments = path.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") }
            if (segments.firstOrNull() == "t") return serveImage(exchange, segments)
            val request = Request(segments.drop(1), parseQuery(exchange.requestURI.rawQuery))
            val answer = when {
                segments.firstOrNull() != "3" -> notFound()
                request.param("api_key") == null -> Answer(401, error(7, "Invalid API key: You must be granted a valid key."))
                else -> runCatching { route(request) }.getOrElse { Answer(400, error(22, "Invalid request: ${it.message}")) }
            }
            val bytes = gson.toJson(answer.body).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json;charset=utf-8")
            exchange.sendResponseHeaders(answer.status, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        } finally {
            exchange.close()
        }
    }

    private fun route(r: Request): Answer {
        val s = r.segments
        val id = s.getOrNull(1)?.toIntOrNull()
        // The time window after trending/{media} is never read, so any value or none passes,
        // unlike TMDB, which requires day or week. trending/all also leaves people out, where TMDB
        // mixes them in.
        return when (s.firstOrNull()) {
            "trending" -> when (s.getOrNull(1)) {
                "movie" -> paged(r, byPopularity(movies).map { movieItem(it, r, withType = true) })
                "tv" -> paged(r, byPopularity(shows).map { tvItem(it, r, withType = true) })
                "all" -> paged(r, (movies.map { it to true } + shows.map { it to false })
                    .sortedByDescending { it.first.num("popularity") }
                    .map { (o, isMovie) -> if (isMovie) movieItem(o, r, true) else tvItem(o, r, true) })
                else -> notFound()
            }
            "discover" -> when (s.getOrNull(1)) {
                "movie" -> paged(r, discover(movies, r, "release_date", "primary_release_date", "title").map { movieItem(it, r, false) })
                "tv" -> paged(r, discover(shows, r, "first_air_date", "first_air_date", "name").map { tvItem(it, r, false) })
                else -> notFound()
            }
            "search" -> search(r, s.getOrNull(1))
            "movie" -> movies.find { it.int("id") == id }?.let { movieRoute(it, s.drop(2), r) } ?: notFound()
            "tv" -> shows.find { it.int("id") == id }?.let { tvRoute(it, s.drop(2), r) } ?: notFound()
            "person" -> people.find { it.int("id") == id }?.let { personRoute(it, s.drop(2), r) } ?: notFound()
            "find" -> s.getOrNull(1)?.let { find(it, r.param("external_source"), r) } ?: notFound()
            "list" -> lists.find { it.str("id") == s.getOrNull(1) }?.let { list(it, r) } ?: notFound()
            "genre" -> genres.getAsJsonObject(s.getOrNull(1) ?: "")?.let { g ->
                Answer(200, mapOf("genres" to g.entrySet().map { (gid, name) ->
                    mapOf("id" to gid.toInt(), "name" to genreName(name.asString, r.language))
                }))
            } ?: notFound()
            else -> notFound()
        }
    }

    // ---- lists, paging, filters ----

    private fun paged(r: Request, all: List<Map<String, Any?>>): Answer {
        val page = r.param("page")?.toIntOrNull() ?: 1
        if (page < 1 || page > 500) return Answer(400, error(22, "Invalid page: Pages start at 1 and max at 500."))
        val totalPages = maxOf(1, (all.size + pageSize - 1) / pageSize)
        val results = all.drop((page - 1) * pageSize).take(pageSize)
        return Answer(200, mapOf("page" to page, "results" to results, "total_pages" to totalPages, "total_results" to all.size))
    }

    private fun byPopularity(items: List<JsonObject>) = items.sortedByDescending { it.num("popularity") }

    /** TMDB's id filters: "a,b" needs both, "a|b" either; repeated parameters all apply. */
    private fun matchesIds(values: List<String>, have: Set<Int>): Boolean = values.all { v ->
        if ('|' in v) v.split('|').any { it.trim().toIntOrNull() in have }
        else v.split(',').all { it.trim().toIntOrNull() in have }
    }

    private fun discover(items: List<JsonObject>, r: Request, dateField: String, datePrefix: String, titleField: String): List<JsonObject> {
        val dateGte = r.param("$datePrefix.gte") ?: r.param("release_date.gte")
        val dateLte = r.param("$datePrefix.lte") ?: r.param("release_date.lte")
        val filtered = items.filter { o ->
            matchesIds(r.all("with_genres"), o.ints("genres")) &&
                matchesIds(r.all("with_keywords"), o.ints("keywords")) &&
                r.all("without_genres").none { v -> v.split(',', '|').any { it.trim().toIntOrNull() in o.ints("genres") } } &&
                (r.param("vote_count.gte")?.toDoubleOrNull()?.let { o.num("vote_count") >= it } ?: true) &&
                (r.param("vote_average.gte")?.toDoubleOrNull()?.let { o.num("vote_average") >= it } ?: true) &&
                (r.param("with_original_language")?.let { o.str("original_language") == it } ?: true) &&
                (r.param("with_origin_country")?.let { c -> o.getAsJsonArray("origin_country")?.any { it.asString == c } == true } ?: true) &&
                (dateGte?.let { o.str(dateField).orEmpty() >= it } ?: true) &&
                (dateLte?.let { o.str(dateField).orEmpty().let { d -> d.isNotEmpty() && d <= it } } ?: true)
        }
        val sortBy = r.param("sort_by") ?: "popularity.desc"
        val field = sortBy.substringBeforeLast('.')
        val comparator: Comparator<JsonObject> = when (field) {
            "popularity", "vote_average", "vote_count", "revenue" -> compareBy { it.num(field) }
            "primary_release_date", "release_date", "first_air_date" -> compareBy { it.str(dateField).orEmpty() }
            "title", "original_title", "name", "original_name" -> compareBy { localized(it, titleField, r.language).lowercase() }
            else -> return filtered
        }
        return filtered.sortedWith(if (sortBy.endsWith(".asc")) comparator else comparator.reversed())
    }

    private fun search(r: Request, kind: String?): Answer {
        val query = r.param("query")?.trim()?.lowercase() ?: return paged(r, emptyList())
        fun hit(o: JsonObject, vararg fields: String) = fields.any { f ->
            (o.str(f)?.lowercase()?.contains(query) == true) ||
                o.getAsJsonObject("translations")?.entrySet()?.any { (_, t) -> t.asJsonObject.str(f)?.lowercase()?.contains(query) == true } == true
        }
        val year = r.param("year")?.toIntOrNull() ?: r.param("primary_release_year")?.toIntOrNull()
        val tvYear = r.param("first_air_date_year")?.toIntOrNull()
        val foundMovies = byPopularity(movies).filter { hit(it, "title") && (year == null || it.str("release_date")?.startsWith("$year") == true) }
        val foundShows = byPopularity(shows).filter { hit(it, "name") && (tvYear == null || it.str("first_air_date")?.startsWith("$tvYear") == true) }
        val foundPeople = people.filter { hit(it, "name") }
        return when (kind) {
            "movie" -> paged(r, foundMovies.map { movieItem(it, r, false) })
            "tv" -> paged(r, foundShows.map { tvItem(it, r, false) })
            "person" -> paged(r, foundPeople.map { personItem(it, r) })
            "multi" -> paged(r, (foundMovies.map { movieItem(it, r, true) } + foundShows.map { tvItem(it, r, true) } +
                foundPeople.map { personItem(it, r) }).sortedByDescending { it["popularity"] as Double })
            else -> notFound()
        }
    }

    private fun find(externalId: String, source: String?, r: Request): Answer {
        val episodes = shows.flatMap { show -> episodesOf(show).map { show to it } }
        // Only imdb_id and tvdb_id are handled here, tvdb_id matches shows only, and person and
        // season results are always empty. TMDB's find also takes other sources and returns people
        // for an IMDb person id.
        val (m, t, e) = when (source) {
            "imdb_id" -> Triple(
                movies.filter { it.str("imdb_id") == externalId },
                shows.filter { it.str("imdb_id") == externalId },
                episodes.filter { it.second.str("imdb_id") == externalId })
            "tvdb_id" -> Triple(emptyList(), shows.filter { it.int("tvdb_id").toString() == externalId }, emptyList())
            else -> return Answer(400, error(22, "Invalid external source."))
        }
        return Answer(200, mapOf(
            "movie_results" to m.map { movieItem(it, r, true) },
            "tv_results" to t.map { tvItem(it, r, true) },
            "person_results" to emptyList<Any>(),
            "tv_episode_results" to e.map { (show, ep) -> episodeJson(show, ep) + ("show_id" to show.int("id")) },
            "tv_season_results" to emptyList<Any>()
        ))
    }

    private fun list(l: JsonObject, r: Request): Answer {
        val items = l.getAsJsonArray("items").mapNotNull { e ->
            val ref = e.asJsonObject
            when (ref.str("media_type")) {
                "movie" -> movies.find { it.int("id") == ref.int("id") }?.let { movieItem(it, r, true) }
                "tv" -> shows.find { it.int("id") == ref.int("id") }?.let { tvItem(it, r, true) }
                else -> null
            }
        }
        val page = paged(r, items)
        @Suppress("UNCHECKED_CAST") val body = page.body as Map<String, Any?>
        return Answer(page.status, if (page.status != 200) body else mapOf(
            "id" to l.str("id"), "name" to l.str("name"), "description" to l.str("description"),
            "item_count" to items.size, "page" to body["page"], "items" to body["results"],
            "total_pages" to body["total_pages"], "total_results" to body["total_results"]
        ))
    }

    // ---- movie, tv and person routes ----

    private fun movieRoute(m: JsonObject, rest: List<String>, r: Request): Answer = when (rest.firstOrNull()) {
        null -> Answer(200, movieDetails(m, r) + appended(r) { movieSub(m, it, r) })
        else -> movieSub(m, rest.first(), r)?.let { Answer(200, it) } ?: notFound()
    }

    /**
     * watch is matched on the first segment alone, so /watch/providers and /watch/anything both
     * give providers. release_dates gives one release per certified country, with type 3 and an
     * empty note and language, where TMDB can list several per country.
     */
    private fun movieSub(m: JsonObject, sub: String, r: Request): Map<String, Any?>? = when (sub) {
        "credits" -> credits(m)
        "videos" -> videos(m, r)
        "images" -> images(m, "m", r)
        "watch" -> watchProvidersOf("movie", m.int("id"))
        "external_ids" -> mapOf("id" to m.int("id"), "imdb_id" to m.str("imdb_id"), "wikidata_id" to null, "facebook_id" to null)
        "release_dates" -> mapOf("id" to m.int("id"), "results" to m.getAsJsonObject("certifications").entrySet().map { (country, cert) ->
            mapOf("iso_3166_1" to country, "release_dates" to listOf(mapOf(
                "certification" to cert.asString, "iso_639_1" to "", "note" to "", "type" to 3,
                "release_date" to "${m.str("release_date")}T00:00:00.000Z")))
        })
        else -> null
    }

    private fun tvRoute(t: JsonObject, rest: List<String>, r: Request): Answer {
        if (rest.firstOrNull() == "season") {
            val season = seasonsOf(t).find { it.int("season_number") == rest.getOrNull(1)?.toIntOrNull() } ?: return notFound()
            if (rest.size == 2) return Answer(200, seasonJson(t, season, r))
            if (rest.getOrNull(2) != "episode") return notFound()
            val ep = season.getAsJsonArray("episodes").map { it.asJsonObject }
                .find { it.int("episode_number") == rest.getOrNull(3)?.toIntOrNull() } ?: return notFound()
            return when (rest.getOrNull(4)) {
                null -> Answer(200, episodeJson(t, ep + ("season_number" to season.int("season_number"))))
                "external_ids" -> Answer(200, mapOf("id" to episodeId(t, season.int("season_number"), ep.int("episode_number")),
                    "imdb_id" to ep.str("imdb_id"), "tvdb_id" to null))
                else -> notFound()
            }
        }
        return when (rest.firstOrNull()) {
            null -> Answer(200, tvDetails(t, r) + appended(r) { tvSub(t, it, r) })
            else -> tvSub(t, rest.first(), r)?.let { Answer(200, it) } ?: notFound()
        }
    }

    /**
     * aggregate_credits returns the plain credits shape, without the roles, jobs and episode
     * counts TMDB gives for that endpoint.
     */
    private fun tvSub(t: JsonObject, sub: String, r: Request): Map<String, Any?>? = when (sub) {
        "credits", "aggregate_credits" -> credits(t)
        "videos" -> videos(t, r)
        "images" -> images(t, "t", r)
        "watch" -> watchProvidersOf("tv", t.int("id"))
        "external_ids" -> mapOf("id" to t.int("id"), "imdb_id" to t.str("imdb_id"), "tvdb_id" to t.int("tvdb_id"))
        "content_ratings" -> mapOf("id" to t.int("id"), "results" to t.getAsJsonObject("ratings").entrySet().map { (country, rating) ->
            mapOf("iso_3166_1" to country, "rating" to rating.asString, "descriptors" to emptyList<String>())
        })
        else -> null
    }

    /** `{type}/{id}/watch/providers`: per country, the providers of each kind (flatrate, rent, buy, free, ads). */
    private fun watchProvidersOf(type: String, id: Int): Map<String, Any?> {
        val providers = watchProviders.getAsJsonArray("providers").map { it.asJsonObject }.associateBy { it.int("provider_id") }
        val countries = watchProviders.getAsJsonObject("titles").getAsJsonObject("$type/$id")?.entrySet().orEmpty()
        return mapOf("id" to id, "results" to countries.associate { (country, kinds) ->
            country to mapOf("link" to "https://www.themoviedb.org/$type/$id/watch?locale=$country") +
                kinds.asJsonObject.entrySet().associate { (kind, ids) -> kind to ids.asJsonArray.mapNotNull { providers[it.asInt] } }
        })
    }

    private fun personRoute(p: JsonObject, rest: List<String>, r: Request): Answer = when (rest.firstOrNull()) {
        null -> Answer(200, mapOf(
            "id" to p.int("id"), "name" to p.str("name"), "biography" to p.str("biography"),
            "birthday" to p.str("birthday"), "place_of_birth" to p.str("place_of_birth"),
            "known_for_department" to p.str("known_for_department"), "profile_path" to "/profile_p${p.int("id")}.png",
            "popularity" to personPopularity(p)))
        "combined_credits" -> {
            val pid = p.int("id")
            fun roles(o: JsonObject, key: String) = o.getAsJsonArray(key)?.map { it.asJsonObject }?.filter { it.int("person") == pid }.orEmpty()
            val cast = movies.flatMap { m -> roles(m, "cast").map { movieItem(m, r, true) + ("character" to it.str("character")) } } +
                shows.flatMap { t -> roles(t, "cast").map { tvItem(t, r, true) + ("character" to it.str("character")) } }
            val crew = movies.flatMap { m -> roles(m, "crew").map { movieItem(m, r, true) + ("job" to it.str("job")) } } +
                shows.flatMap { t -> roles(t, "crew").map { tvItem(t, r, true) + ("job" to it.str("job")) } }
            Answer(200, mapOf("id" to pid, "cast" to cast, "crew" to crew))
        }
        else -> notFound()
    }

    // ---- JSON shapes ----

    private fun localized(o: JsonObject, field: String, language: String): String =
        o.getAsJsonObject("translations")?.getAsJsonObject(language)?.str(field) ?: o.str(field).orEmpty()

    private fun genreName(name: String, language: String): String =
        genres.getAsJsonObject("translations")?.getAsJsonObject(language)?.str(name) ?: name

    private fun movieItem(m: JsonObject, r: Request, withType: Boolean): Map<String, Any?> = mapOf(
        "id" to m.int("id"), "title" to localized(m, "title", r.language), "original_title" to m.str("title"),
        "overview" to localized(m, "overview", r.language),
        "poster_path" to "/poster_m${m.int("id")}.png",
        "backdrop_path" to (if (m.getAsJsonObject("images").getAsJsonArray("backdrops").size() > 0) "/backdrop_m${m.int("id")}.png" else null),
        "release_date" to m.str("release_date"), "genre_ids" to m.ints("genres").toList(),
        "original_language" to m.str("original_language"), "popularity" to m.num("popularity"),
        "vote_average" to m.num("vote_average"), "vote_count" to m.int("vote_count"), "adult" to false, "video" to false
    ) + (if (withType) mapOf("media_type" to "movie") else emptyMap())

    private fun tvItem(t: JsonObject, r: Request, withType: Boolean): Map<String, Any?> = mapOf(
        "id" to t.int("id"), "name" to localized(t, "name", r.language), "original_name" to t.str("name"),
        "overview" to localized(t, "overview", r.language),
        "poster_path" to "/poster_t${t.int("id")}.png",
        "backdrop_path" to (if (t.getAsJsonObject("images").getAsJsonArray("backdrops").size() > 0) "/backdrop_t${t.int("id")}.png" else null),
        "first_air_date" to t.str("first_air_date"), "genre_ids" to t.ints("genres").toList(),
        "original_language" to t.str("original_language"), "origin_country" to (t.getAsJsonArray("origin_country")?.map { it.asString } ?: listOf("US")),
        "popularity" to t.num("popularity"), "vote_average" to t.num("vote_average"), "vote_count" to t.int("vote_count"),
        "adult" to false
    ) + (if (withType) mapOf("media_type" to "tv") else emptyMap())

    private fun personPopularity(p: JsonObject): Double {
        val pid = p.int("id")
        return (movies + shows).sumOf { o ->
            (o.getAsJsonArray("cast").count { it.asJsonObject.int("person") == pid } +
                o.getAsJsonArray("crew").count { it.asJsonObject.int("person") == pid }) * o.num("popularity") / 10
        }
    }

    private fun personItem(p: JsonObject, r: Request): Map<String, Any?> {
        val pid = p.int("id")
        val knownFor = (movies.filter { m -> m.getAsJsonArray("cast").any { it.asJsonObject.int("person") == pid } }.map { movieItem(it, r, true) } +
            shows.filter { t -> t.getAsJsonArray("cast").any { it.asJsonObject.int("person") == pid } }.map { tvItem(it, r, true) }).take(3)
        return mapOf(
            "id" to pid, "media_type" to "person", "name" to p.str("name"), "original_name" to p.str("name"),
            "profile_path" to "/profile_p$pid.png", "known_for_department" to p.str("known_for_department"),
            "popularity" to personPopularity(p), "adult" to false, "known_for" to knownFor
        )
    }

    private fun genreList(o: JsonObject, kind: String, r: Request) = o.ints("genres").map { gid ->
        mapOf("id" to gid, "name" to genreName(genres.getAsJsonObject(kind).str(gid.toString()) ?: "", r.language))
    }

    /**
     * status is always Released, and tagline, homepage and belongs_to_collection are fixed empty
     * values whatever the data holds.
     */
    private fun movieDetails(m: JsonObject, r: Request): Map<String, Any?> = movieItem(m, r, false) - "genre_ids" + mapOf(
        "genres" to genreList(m, "movie", r), "runtime" to m.int("runtime"), "status" to "Released",
        "tagline" to "", "imdb_id" to m.str("imdb_id"), "homepage" to "", "belongs_to_collection" to null
    )

    private fun seasonsOf(t: JsonObject) = t.getAsJsonArray("seasons").map { it.asJsonObject }
    private fun episodesOf(t: JsonObject) = seasonsOf(t).flatMap { s ->
        s.getAsJsonArray("episodes").map { it.asJsonObject + ("season_number" to s.int("season_number")) }
    }
    /**
     * Ids are derived from the show id here (show 7, season 2, episode 3 gives 70203), unlike
     * TMDB, whose episode ids are assigned on their own.
     */
    private fun episodeId(t: JsonObject, season: Int, episode: Int) = t.int("id") * 10000 + season * 100 + episode

    /**
     * vote_count is always 10, vote_average is the show's, and episode_type is always standard.
     */
    private fun episodeJson(t: JsonObject, ep: JsonObject): Map<String, Any?> {
        val season = ep.int("season_number")
        return mapOf(
            "id" to episodeId(t, season, ep.int("episode_number")), "season_number" to season,
            "episode_number" to ep.int("episode_number"), "name" to ep.str("name"), "overview" to ep.str("overview"),
            "air_date" to ep.str("air_date"), "runtime" to ep.int("runtime"),
            "still_path" to "/still_t${t.int("id")}_s${season}e${ep.int("episode_number")}.png",
            "vote_average" to t.num("vote_average"), "vote_count" to 10, "episode_type" to "standard"
        )
    }

    private fun seasonJson(t: JsonObject, s: JsonObject, r: Request): Map<String, Any?> {
        val n = s.int("season_number")
        return mapOf(
            "id" to t.int("id") * 100 + n, "_id" to "${t.int("id")}-$n", "season_number" to n,
            "name" to if (n == 0) "Specials" else "Season $n", "overview" to "", "air_date" to s.str("air_date"),
            "poster_path" to "/poster_t${t.int("id")}_s$n.png",
            "episodes" to s.getAsJsonArray("episodes").map { episodeJson(t, it.asJsonObject + ("season_number" to n)) }
        )
    }

    private fun tvDetails(t: JsonObject, r: Request): Map<String, Any?> {
        val today = LocalDate.now().toString()
        val regular = episodesOf(t).filter { it.int("season_number") > 0 }
        val aired = regular.filter { it.str("air_date").orEmpty() <= today }
        val upcoming = regular.filter { it.str("air_date").orEmpty() > today }
        return tvItem(t, r, false) - "genre_ids" + mapOf(
            "genres" to genreList(t, "tv", r), "status" to t.str("status"), "tagline" to "",
            "episode_run_time" to t.getAsJsonArray("episode_run_time").map { it.asInt },
            "last_air_date" to aired.lastOrNull()?.str("air_date"),
            "number_of_seasons" to seasonsOf(t).count { it.int("season_number") > 0 },
            "number_of_episodes" to regular.size, "in_production" to (t.str("status") == "Returning Series"),
            "seasons" to seasonsOf(t).map { s ->
                val n = s.int("season_number")
                mapOf("id" to t.int("id") * 100 + n, "season_number" to n, "name" to if (n == 0) "Specials" else "Season $n",
                    "episode_count" to s.getAsJsonArray("episodes").size(), "air_date" to s.str("air_date"),
                    "poster_path" to "/poster_t${t.int("id")}_s$n.png", "overview" to "")
            },
            "last_episode_to_air" to aired.lastOrNull()?.let { episodeJson(t, it) },
            "next_episode_to_air" to upcoming.firstOrNull()?.let { episodeJson(t, it) }
        )
    }

    /**
     * Names must equal a sub key, so append_to_response=watch/providers, which TMDB accepts, finds
     * nothing here and is dropped.
     */
    private fun appended(r: Request, sub: (String) -> Map<String, Any?>?): Map<String, Any?> =
        r.param("append_to_response")?.split(',')?.map { it.trim() }?.mapNotNull { name -> sub(name)?.let { name to (it - "id") } }
            ?.toMap().orEmpty()

    /**
     * department is Directing for a Director and Writing for any other job, unlike TMDB, which
     * reports each job's own department. Entries whose person is missing from people.json are left
     * out.
     */
    private fun credits(o: JsonObject): Map<String, Any?> {
        fun person(id: Int) = people.find { it.int("id") == id }
        val cast = o.getAsJsonArray("cast").mapIndexedNotNull { i, e ->
            val c = e.asJsonObject
            person(c.int("person"))?.let { p ->
                mapOf("id" to p.int("id"), "name" to p.str("name"), "character" to c.str("character"), "order" to i,
                    "profile_path" to "/profile_p${p.int("id")}.png", "known_for_department" to p.str("known_for_department"),
                    "credit_id" to "c${o.int("id")}_$i")
            }
        }
        val crew = o.getAsJsonArray("crew").mapIndexedNotNull { i, e ->
            val c = e.asJsonObject
            person(c.int("person"))?.let { p ->
                mapOf("id" to p.int("id"), "name" to p.str("name"), "job" to c.str("job"),
                    "department" to (if (c.str("job") == "Director") "Directing" else "Writing"),
                    "profile_path" to "/profile_p${p.int("id")}.png", "credit_id" to "k${o.int("id")}_$i")
            }
        }
        return mapOf("id" to o.int("id"), "cast" to cast, "crew" to crew)
    }

    /** Videos in the requested language, plus those of include_video_language. */
    private fun videos(o: JsonObject, r: Request): Map<String, Any?> {
        val languages = setOf(r.language) + r.param("include_video_language")?.split(',')?.map { it.trim() }.orEmpty()
        val results = o.getAsJsonArray("videos").map { it.asJsonObject }.filter { it.str("lang") in languages }.mapIndexed { i, v ->
            mapOf("id" to "v${o.int("id")}_$i", "key" to v.str("key"), "name" to v.str("name"), "site" to "YouTube",
                "type" to v.str("type"), "official" to true, "size" to 1080, "iso_639_1" to v.str("lang"),
                "iso_3166_1" to "US", "published_at" to "2024-01-01T00:00:00.000Z")
        }
        return mapOf("id" to o.int("id"), "results" to results)
    }

    /** include_image_language ("en,null") or else language (plus untagged images) filters; neither gives all. */
    private fun images(o: JsonObject, prefix: String, r: Request): Map<String, Any?> {
        val wanted: Set<String?>? = r.param("include_image_language")?.split(',')?.map { it.trim().takeIf { l -> l != "null" } }?.toSet()
            ?: r.param("language")?.let { setOf(r.language, null) }
        val id = o.int("id")
        fun kind(key: String, file: String, w: Int, h: Int) = o.getAsJsonObject("images").getAsJsonArray(key)
            .mapIndexed { i, e -> i to (if (e.isJsonNull) null else e.asString) }
            .filter { (_, lang) -> wanted == null || lang in wanted }
            .map { (i, lang) ->
                val width = w - 50 * i
                mapOf("file_path" to "/${file}_$prefix${id}_${lang ?: "xx"}_$i.png", "iso_639_1" to lang,
                    "vote_average" to 5.2 + 0.4 * ((id + i) % 3), "vote_count" to 3 + i,
                    "width" to width, "height" to width * h / w, "aspect_ratio" to w.toDouble() / h)
            }
        return mapOf("id" to id, "backdrops" to kind("backdrops", "backdrop", 1920, 1080),
            "posters" to kind("posters", "poster", 1000, 1500), "logos" to kind("logos", "logo", 800, 300))
    }

    // ---- plumbing ----

    private fun serveImage(exchange: HttpExchange, segments: List<String>) {
        // /t/p/{size}/{file}
        val size = segments.getOrNull(2)
        val file = segments.getOrNull(3)
        val kind = file?.substringBefore('_')
        val image = File(File(dir, "images"), "$kind.png")
        // Any original, wN or hN size passes, and every file of one kind gets the same placeholder
        // bytes, whatever its size or the rest of its name.
        if (segments.getOrNull(1) != "p" || size == null || !(size == "original" || size.matches(Regex("[wh]\\d+"))) ||
            file == null || !file.endsWith(".png") || !image.isFile
        ) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val bytes = image.readBytes()
        exchange.responseHeaders.add("Content-Type", "image/png")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun notFound() = Answer(404, error(34, "The resource you requested could not be found."))

    private fun error(code: Int, message: String) = mapOf("success" to false, "status_code" to code, "status_message" to message)

    companion object {
        /** The data directory: stubs/tmdb under the project (or the stubs.dir system property). */
        fun defaultDir(): File = File(System.getProperty("stubs.dir") ?: "stubs", "tmdb")

        /** Starts on [port] (0: a free one) of 127.0.0.1. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0, dir: File = defaultDir(), pageSize: Int = 5): TmdbServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val server = TmdbServer(http, dir, pageSize)
            http.createContext("/") { server.handle(it) }
            http.executor = Executors.newCachedThreadPool { r -> Thread(r, "tmdb-stub").apply { isDaemon = true } }
            http.start()
            return server
        }

        /** Runs on its own: `TmdbServer [port]`; prints the base URL. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 0)
            println("TMDB stand-in: ${server.baseUrl} (images ${server.imageBaseUrl})")
            Thread.currentThread().join()
        }

        private fun parseQuery(raw: String?): Map<String, List<String>> =
            raw.orEmpty().split('&').filter { it.isNotEmpty() }.map { part ->
                val key = URLDecoder.decode(part.substringBefore('='), "UTF-8")
                key to URLDecoder.decode(part.substringAfter('=', ""), "UTF-8")
            }.groupBy({ it.first }, { it.second })

        private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString
        private fun JsonObject.int(key: String): Int = get(key)?.takeIf { !it.isJsonNull }?.asInt ?: 0
        private fun JsonObject.num(key: String): Double = get(key)?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0
        private fun JsonObject.ints(key: String): Set<Int> = (get(key) as? JsonArray)?.map { it.asInt }?.toSet().orEmpty()

        /** A copy with one more field. */
        private operator fun JsonObject.plus(pair: Pair<String, Int>): JsonObject =
            deepCopy().apply { addProperty(pair.first, pair.second) }
    }
}
