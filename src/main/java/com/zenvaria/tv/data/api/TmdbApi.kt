/*
 * Declares TMDB v3 calls for lists (trending, discover, search, public lists), title and person
 * details, and their sub-resources, along with the Gson models they decode into and mappers to the
 * app's MediaItem. List calls return TmdbListResponse, whose TmdbMediaItem rows serve movies,
 * shows and people alike. The details calls append release dates, content ratings and external ids
 * by default, so one request fills those nested fields. Image paths in the models are relative and
 * become full addresses only through tmdbImageUrl. The toMediaItem extensions use tmdbImageUrl,
 * runtimeLabel and ratingLabel to turn a details record into display strings.
 */
package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.Constants
import java.util.Locale
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * TMDB v3 (base address Constants.TMDB_BASE_URL). Every call takes the API key as `api_key`;
 * a null query value is left out of the request.
 */
interface TmdbApi {
    /**
     * Weekly trending movies, one page per call starting at 1; TmdbListResponse.totalPages tells
     * how far paging can go.
     */
    @GET("trending/movie/week")
    suspend fun getTrendingMovies(
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null,
        @Query("page") page: Int = 1
    ): TmdbListResponse

    /**
     * Same as getTrendingMovies for shows; items carry name and firstAirDate rather than title and
     * releaseDate.
     */
    @GET("trending/tv/week")
    suspend fun getTrendingTv(
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null,
        @Query("page") page: Int = 1
    ): TmdbListResponse

    /**
     * Every filter left null is dropped from the query, so a bare call lists movies under TMDB's
     * default sort, and the filters that are set all narrow the result together. releaseDateGte is
     * a date string such as "2020-01-01".
     */
    @GET("discover/movie")
    suspend fun discoverMovies(
        @Query("api_key") apiKey: String,
        @Query("sort_by") sortBy: String? = null,
        @Query("with_keywords") keywordId: String? = null,
        @Query("language") language: String? = null,
        @Query("page") page: Int = 1,
        @Query("with_genres") genreId: String? = null,
        @Query("vote_count.gte") voteCountGte: Int? = null,
        @Query("primary_release_date.gte") releaseDateGte: String? = null,
        @Query("with_original_language") originalLanguage: String? = null,
        @Query("with_origin_country") originCountry: String? = null
    ): TmdbListResponse

    /** [withGenres] is a second keyword filter (TMDB's keyword ids, ANDed with [keywordId]'s). */
    @GET("discover/tv")
    suspend fun discoverTv(
        @Query("api_key") apiKey: String,
        @Query("sort_by") sortBy: String? = null,
        @Query("with_keywords") keywordId: String? = null,
        @Query("language") language: String? = null,
        @Query("page") page: Int = 1,
        @Query("with_genres") genreId: String? = null,
        @Query("vote_count.gte") voteCountGte: Int? = null,
        @Query("with_keywords") withGenres: String? = null,
        @Query("first_air_date.gte") firstAirDateGte: String? = null,
        @Query("with_original_language") originalLanguage: String? = null,
        @Query("with_origin_country") originCountry: String? = null
    ): TmdbListResponse

    /** Movies by keyword (a collection's keyword source). */
    @GET("discover/movie")
    suspend fun discover(
        @Query("api_key") apiKey: String,
        @Query("sort_by") sortBy: String? = null,
        @Query("with_keywords") keyword: String? = null,
        @Query("language") language: String? = null,
        @Query("page") page: Int = 1
    ): TmdbListResponse

    /**
     * Mixes movies, shows and people in one list, and each item's mediaType tells which kind it
     * is. Fields a kind lacks stay null: a person has no title or posterPath but fills profilePath
     * and knownFor.
     */
    @GET("search/multi")
    suspend fun searchMulti(
        @Query("api_key") apiKey: String,
        @Query("query") query: String,
        @Query("language") language: String? = null,
        @Query("page") page: Int = 1
    ): TmdbListResponse

    /**
     * year narrows the results to that release year; when null it is left out.
     */
    @GET("search/movie")
    suspend fun searchMovies(
        @Query("api_key") apiKey: String,
        @Query("query") query: String,
        @Query("language") language: String? = null,
        @Query("page") page: Int = 1,
        @Query("year") year: Int? = null
    ): TmdbListResponse

    /**
     * Here the year filter goes out as first_air_date_year, TMDB's show counterpart of year.
     */
    @GET("search/tv")
    suspend fun searchTv(
        @Query("api_key") apiKey: String,
        @Query("query") query: String,
        @Query("language") language: String? = null,
        @Query("page") page: Int = 1,
        @Query("first_air_date_year") year: Int? = null
    ): TmdbListResponse

    /**
     * People decode into the same TmdbMediaItem rows, with name, profilePath, knownForDepartment
     * and knownFor filled.
     */
    @GET("search/person")
    suspend fun searchPerson(
        @Query("api_key") apiKey: String,
        @Query("query") query: String,
        @Query("language") language: String? = null,
        @Query("page") page: Int = 1
    ): TmdbListResponse

    /**
     * By default this appends DETAILS_APPEND, so releaseDates and externalIds arrive inside the
     * one response. TmdbMovieDetails has no field for content_ratings, so that part is not kept.
     * Passing null fetches the bare record.
     */
    @GET("movie/{movie_id}")
    suspend fun getMovieDetails(
        @Path("movie_id") movieId: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null,
        @Query("append_to_response") appendToResponse: String? = DETAILS_APPEND
    ): TmdbMovieDetails

    /**
     * The same append list fills contentRatings and externalIds here; TmdbTvDetails has no field
     * for the appended release_dates part, so it is not kept.
     */
    @GET("tv/{tv_id}")
    suspend fun getTvDetails(
        @Path("tv_id") tvId: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null,
        @Query("append_to_response") appendToResponse: String? = DETAILS_APPEND
    ): TmdbTvDetails

    /**
     * Fetches one season with its full episode list; the valid seasonNumber values are listed in
     * TmdbTvDetails.seasons.
     */
    @GET("tv/{tv_id}/season/{season_number}")
    suspend fun getTvSeason(
        @Path("tv_id") tvId: Int,
        @Path("season_number") seasonNumber: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null
    ): TmdbTvSeason

    /**
     * Cast and crew arrive as TmdbCastMember rows in separate lists.
     */
    @GET("movie/{movie_id}/credits")
    suspend fun getMovieCredits(
        @Path("movie_id") movieId: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null
    ): TmdbCredits

    /**
     * Show credits, decoded the same way as getMovieCredits.
     */
    @GET("tv/{tv_id}/credits")
    suspend fun getTvCredits(
        @Path("tv_id") tvId: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null
    ): TmdbCredits

    /**
     * Each result's site and key decide whether mapVideo yields a playable key.
     */
    @GET("movie/{movie_id}/videos")
    suspend fun getMovieVideos(
        @Path("movie_id") movieId: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null
    ): TmdbVideosResponse

    /**
     * Show videos, in the same shape as getMovieVideos.
     */
    @GET("tv/{tv_id}/videos")
    suspend fun getTvVideos(
        @Path("tv_id") tvId: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null
    ): TmdbVideosResponse

    /** [includeImageLanguage] e.g. "en,null" (TMDB's include_image_language). */
    @GET("movie/{movie_id}/images")
    suspend fun getMovieImages(
        @Path("movie_id") movieId: Int,
        @Query("api_key") apiKey: String,
        @Query("include_image_language") includeImageLanguage: String? = null
    ): TmdbImagesResponse

    /**
     * Backdrops, posters and logos of a show; includeImageLanguage works as it does for
     * getMovieImages.
     */
    @GET("tv/{tv_id}/images")
    suspend fun getTvImages(
        @Path("tv_id") tvId: Int,
        @Query("api_key") apiKey: String,
        @Query("include_image_language") includeImageLanguage: String? = null
    ): TmdbImagesResponse

    /**
     * Standalone form of the external_ids part that DETAILS_APPEND already brings into the details
     * call.
     */
    @GET("movie/{movie_id}/external_ids")
    suspend fun getMovieExternalIds(
        @Path("movie_id") movieId: Int,
        @Query("api_key") apiKey: String
    ): TmdbExternalIds

    @GET("tv/{tv_id}/external_ids")
    suspend fun getTvExternalIds(
        @Path("tv_id") tvId: Int,
        @Query("api_key") apiKey: String
    ): TmdbExternalIds

    /**
     * Ids of one episode, as distinct from the show's own ids returned by getTvExternalIds.
     */
    @GET("tv/{tv_id}/season/{season_number}/episode/{episode_number}/external_ids")
    suspend fun getTvEpisodeExternalIds(
        @Path("tv_id") tvId: Int,
        @Path("season_number") seasonNumber: Int,
        @Path("episode_number") episodeNumber: Int,
        @Query("api_key") apiKey: String
    ): TmdbExternalIds

    /**
     * Release dates grouped by country; the same data arrives as TmdbMovieDetails.releaseDates
     * when appended.
     */
    @GET("movie/{movie_id}/release_dates")
    suspend fun getMovieReleaseDates(
        @Path("movie_id") movieId: Int,
        @Query("api_key") apiKey: String
    ): TmdbReleaseDatesResponse

    /**
     * Per-country ratings; the same data arrives as TmdbTvDetails.contentRatings when appended.
     */
    @GET("tv/{tv_id}/content_ratings")
    suspend fun getTvContentRatings(
        @Path("tv_id") tvId: Int,
        @Query("api_key") apiKey: String
    ): TmdbContentRatingsResponse

    /** [type]: movie or tv. Per country, where the title streams, rents and sells. */
    @GET("{type}/{id}/watch/providers")
    suspend fun getWatchProviders(
        @Path("type") type: String,
        @Path("id") id: Int,
        @Query("api_key") apiKey: String
    ): TmdbWatchProvidersResponse

    /** [source]: imdb_id, tvdb_id, … */
    @GET("find/{external_id}")
    suspend fun findByExternalId(
        @Path("external_id") externalId: String,
        @Query("api_key") apiKey: String,
        @Query("external_source") source: String
    ): TmdbFindResponse

    /** A public TMDB list (v3 `list/{id}`), its items paged. */
    @GET("list/{list_id}")
    suspend fun getList(
        @Path("list_id") listId: String,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null,
        @Query("page") page: Int = 1
    ): TmdbListDetails

    /**
     * Returns the person record only; their titles come from getPersonCredits.
     */
    @GET("person/{person_id}")
    suspend fun getPerson(
        @Path("person_id") personId: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null
    ): TmdbPerson

    /**
     * Returns movies and shows together as TmdbMediaItem rows: cast entries carry character, crew
     * entries carry job, and mediaType tells a movie from a show.
     */
    @GET("person/{person_id}/combined_credits")
    suspend fun getPersonCredits(
        @Path("person_id") personId: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null
    ): TmdbPersonCredits

    companion object {
        /**
         * Comma-separated sub-resources added to a details response through append_to_response.
         * Each name becomes a nested field only where the details class declares one.
         */
        const val DETAILS_APPEND = "release_dates,content_ratings,external_ids"
    }
}

/** A movie, show or person as TMDB lists them (trending, discover, search, lists, credits). */
data class TmdbMediaItem(
    val id: Int,
    @SerializedName("media_type") val mediaType: String? = null,
    val title: String? = null,
    val name: String? = null,
    @SerializedName("original_title") val originalTitle: String? = null,
    @SerializedName("original_name") val originalName: String? = null,
    val overview: String? = null,
    @SerializedName("poster_path") val posterPath: String? = null,
    @SerializedName("backdrop_path") val backdropPath: String? = null,
    @SerializedName("profile_path") val profilePath: String? = null,
    @SerializedName("release_date") val releaseDate: String? = null,
    @SerializedName("first_air_date") val firstAirDate: String? = null,
    @SerializedName("genre_ids") val genreIds: List<Int>? = null,
    @SerializedName("original_language") val originalLanguage: String? = null,
    val popularity: Double = 0.0,
    @SerializedName("vote_average") val voteAverage: Double = 0.0,
    @SerializedName("vote_count") val voteCount: Int = 0,
    val adult: Boolean = false,
    @SerializedName("known_for_department") val knownForDepartment: String? = null,
    @SerializedName("known_for") val knownFor: List<TmdbMediaItem>? = null,
    val character: String? = null,
    val job: String? = null
)

/**
 * Shared page shape of trending, discover and search. Every field has a default, so Kotlin gives
 * the class a no-argument constructor and a field missing from the JSON keeps its default; for
 * example, no results gives an empty list.
 */
data class TmdbListResponse(
    val page: Int = 1,
    val results: List<TmdbMediaItem> = emptyList(),
    @SerializedName("total_pages") val totalPages: Int = 1,
    @SerializedName("total_results") val totalResults: Int = 0
)

/**
 * A genre's id and name as they appear in details; toMediaItem keeps only the ids.
 */
data class TmdbGenre(val id: Int, val name: String? = null)

/**
 * Full movie record. releaseDates and externalIds are filled only when requested through
 * append_to_response, while imdbId also comes at the top level.
 */
data class TmdbMovieDetails(
    val id: Int,
    val title: String? = null,
    @SerializedName("original_title") val originalTitle: String? = null,
    val overview: String? = null,
    val tagline: String? = null,
    @SerializedName("poster_path") val posterPath: String? = null,
    @SerializedName("backdrop_path") val backdropPath: String? = null,
    @SerializedName("release_date") val releaseDate: String? = null,
    val runtime: Int? = null,
    val genres: List<TmdbGenre> = emptyList(),
    @SerializedName("original_language") val originalLanguage: String? = null,
    val popularity: Double = 0.0,
    @SerializedName("vote_average") val voteAverage: Double = 0.0,
    @SerializedName("vote_count") val voteCount: Int = 0,
    val status: String? = null,
    @SerializedName("imdb_id") val imdbId: String? = null,
    @SerializedName("release_dates") val releaseDates: TmdbReleaseDatesResponse? = null,
    @SerializedName("external_ids") val externalIds: TmdbExternalIds? = null
)

/**
 * One entry of TmdbTvDetails.seasons, enough to list seasons and pick a seasonNumber for
 * getTvSeason without loading episodes.
 */
data class TmdbSeasonSummary(
    val id: Int = 0,
    @SerializedName("season_number") val seasonNumber: Int,
    val name: String? = null,
    @SerializedName("episode_count") val episodeCount: Int = 0,
    @SerializedName("air_date") val airDate: String? = null,
    @SerializedName("poster_path") val posterPath: String? = null
)

/**
 * Short episode reference used for the next and last episodes to air.
 */
data class TmdbEpisodeRef(
    @SerializedName("season_number") val seasonNumber: Int,
    @SerializedName("episode_number") val episodeNumber: Int,
    val name: String? = null,
    @SerializedName("air_date") val airDate: String? = null
)

/**
 * Full show record. contentRatings and externalIds are filled only through append_to_response, and
 * episodeRunTime may hold several runtimes, of which toMediaItem uses the first.
 */
data class TmdbTvDetails(
    val id: Int,
    val name: String? = null,
    @SerializedName("original_name") val originalName: String? = null,
    val overview: String? = null,
    val tagline: String? = null,
    @SerializedName("poster_path") val posterPath: String? = null,
    @SerializedName("backdrop_path") val backdropPath: String? = null,
    @SerializedName("first_air_date") val firstAirDate: String? = null,
    @SerializedName("last_air_date") val lastAirDate: String? = null,
    @SerializedName("episode_run_time") val episodeRunTime: List<Int> = emptyList(),
    val genres: List<TmdbGenre> = emptyList(),
    @SerializedName("original_language") val originalLanguage: String? = null,
    val popularity: Double = 0.0,
    @SerializedName("vote_average") val voteAverage: Double = 0.0,
    @SerializedName("vote_count") val voteCount: Int = 0,
    val status: String? = null,
    @SerializedName("number_of_seasons") val numberOfSeasons: Int = 0,
    @SerializedName("number_of_episodes") val numberOfEpisodes: Int = 0,
    val seasons: List<TmdbSeasonSummary> = emptyList(),
    @SerializedName("next_episode_to_air") val nextEpisodeToAir: TmdbEpisodeRef? = null,
    @SerializedName("last_episode_to_air") val lastEpisodeToAir: TmdbEpisodeRef? = null,
    @SerializedName("content_ratings") val contentRatings: TmdbContentRatingsResponse? = null,
    @SerializedName("external_ids") val externalIds: TmdbExternalIds? = null
)

/**
 * One episode of a season; stillPath is a relative image path meant for tmdbImageUrl.
 */
data class TmdbEpisode(
    val id: Int = 0,
    @SerializedName("season_number") val seasonNumber: Int,
    @SerializedName("episode_number") val episodeNumber: Int,
    val name: String? = null,
    val overview: String? = null,
    @SerializedName("air_date") val airDate: String? = null,
    @SerializedName("still_path") val stillPath: String? = null,
    val runtime: Int? = null,
    @SerializedName("vote_average") val voteAverage: Double = 0.0
)

/**
 * One season with its episodes, as returned by getTvSeason.
 */
data class TmdbTvSeason(
    val id: Int = 0,
    @SerializedName("season_number") val seasonNumber: Int,
    val name: String? = null,
    val overview: String? = null,
    @SerializedName("air_date") val airDate: String? = null,
    @SerializedName("poster_path") val posterPath: String? = null,
    val episodes: List<TmdbEpisode> = emptyList()
)

/**
 * One type serves both credit lists, so fields belonging to the other list stay null: cast rows
 * fill character and order, crew rows fill job and department.
 */
data class TmdbCastMember(
    val id: Int,
    val name: String? = null,
    val character: String? = null,
    @SerializedName("profile_path") val profilePath: String? = null,
    val order: Int = 0,
    val job: String? = null,
    val department: String? = null
)

data class TmdbCredits(
    val id: Int = 0,
    val cast: List<TmdbCastMember> = emptyList(),
    val crew: List<TmdbCastMember> = emptyList()
)

data class TmdbVideo(
    val id: String? = null,
    val key: String? = null,
    val name: String? = null,
    val site: String? = null,
    val type: String? = null,
    val official: Boolean = false,
    val size: Int = 0,
    @SerializedName("iso_639_1") val iso6391: String? = null,
    @SerializedName("published_at") val publishedAt: String? = null
)

data class TmdbVideosResponse(val id: Int = 0, val results: List<TmdbVideo> = emptyList())

/**
 * filePath is declared non-null and is relative. iso6391 is null for images without a language,
 * which is what "null" in include_image_language asks for.
 */
data class TmdbImage(
    @SerializedName("file_path") val filePath: String,
    @SerializedName("iso_639_1") val iso6391: String? = null,
    @SerializedName("vote_average") val voteAverage: Double = 0.0,
    @SerializedName("vote_count") val voteCount: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
    @SerializedName("aspect_ratio") val aspectRatio: Double = 0.0
)

/**
 * Image lists by kind; each defaults to empty when TMDB omits it.
 */
data class TmdbImagesResponse(
    val id: Int = 0,
    val backdrops: List<TmdbImage> = emptyList(),
    val posters: List<TmdbImage> = emptyList(),
    val logos: List<TmdbImage> = emptyList()
)

/**
 * One provider; logoPath is a relative image path, and displayPriority is TMDB's ordering value
 * for the provider.
 */
data class TmdbWatchProvider(
    @SerializedName("provider_id") val providerId: Int = 0,
    @SerializedName("provider_name") val providerName: String = "",
    @SerializedName("logo_path") val logoPath: String? = null,
    @SerializedName("display_priority") val displayPriority: Int = 0
)

/** A country's providers by kind: flatrate (subscription), free, ads, rent, buy. */
data class TmdbWatchProviderCountry(
    val link: String? = null,
    val flatrate: List<TmdbWatchProvider>? = null,
    val free: List<TmdbWatchProvider>? = null,
    val ads: List<TmdbWatchProvider>? = null,
    val rent: List<TmdbWatchProvider>? = null,
    val buy: List<TmdbWatchProvider>? = null
)

/**
 * results maps a two-letter country code to that country's providers, and is null when the
 * response has none.
 */
data class TmdbWatchProvidersResponse(
    val id: Int = 0,
    val results: Map<String, TmdbWatchProviderCountry>? = null
)

/**
 * Both ids are nullable, because a title may lack either one.
 */
data class TmdbExternalIds(
    val id: Int = 0,
    @SerializedName("imdb_id") val imdbId: String? = null,
    @SerializedName("tvdb_id") val tvdbId: Int? = null
)

/** One release of a movie in a country: type 3 theatrical, 4 digital, … */
data class TmdbReleaseDate(
    val certification: String? = null,
    val type: Int = 0,
    @SerializedName("release_date") val releaseDate: String? = null
)

/**
 * Release entries of one country, keyed by iso31661, e.g. "US".
 */
data class TmdbCountryReleaseDates(
    @SerializedName("iso_3166_1") val iso31661: String,
    @SerializedName("release_dates") val releaseDates: List<TmdbReleaseDate> = emptyList()
)

data class TmdbReleaseDatesResponse(val id: Int = 0, val results: List<TmdbCountryReleaseDates> = emptyList())

/**
 * A show's rating string in one country, e.g. "TV-14" for "US".
 */
data class TmdbContentRating(
    @SerializedName("iso_3166_1") val iso31661: String,
    val rating: String? = null
)

data class TmdbContentRatingsResponse(val id: Int = 0, val results: List<TmdbContentRating> = emptyList())

/**
 * A find response holds movie and tv matches in separate lists; other kinds of match are not read.
 */
data class TmdbFindResponse(
    @SerializedName("movie_results") val movieResults: List<TmdbMediaItem> = emptyList(),
    @SerializedName("tv_results") val tvResults: List<TmdbMediaItem> = emptyList()
)

/**
 * A public list page: it uses items rather than results, and its id is a string, unlike
 * TmdbListResponse.
 */
data class TmdbListDetails(
    val id: String? = null,
    val name: String? = null,
    val description: String? = null,
    val page: Int = 1,
    val items: List<TmdbMediaItem> = emptyList(),
    @SerializedName("total_pages") val totalPages: Int = 1,
    @SerializedName("total_results") val totalResults: Int = 0
)

/**
 * Person details; profilePath is relative and is meant for tmdbImageUrl.
 */
data class TmdbPerson(
    val id: Int,
    val name: String? = null,
    val biography: String? = null,
    val birthday: String? = null,
    @SerializedName("place_of_birth") val placeOfBirth: String? = null,
    @SerializedName("profile_path") val profilePath: String? = null,
    @SerializedName("known_for_department") val knownForDepartment: String? = null
)

/**
 * Combined credits: cast and crew are both TmdbMediaItem lists, so movies and shows fit the same
 * list.
 */
data class TmdbPersonCredits(
    val id: Int = 0,
    val cast: List<TmdbMediaItem> = emptyList(),
    val crew: List<TmdbMediaItem> = emptyList()
)

/** The YouTube key of a YouTube-hosted video (what the trailer player plays), else null. */
fun mapVideo(video: TmdbVideo): String? =
    video.key?.takeIf { video.site.equals("YouTube", ignoreCase = true) && it.isNotBlank() }

/** The full address of a TMDB image [path] ("/abc.jpg") at [size] ("w500", "original"), or null. */
fun tmdbImageUrl(path: String?, size: String): String? =
    path?.takeIf { it.isNotBlank() }?.let { Constants.TMDB_IMAGE_BASE_URL.trimEnd('/') + "/" + size + it }

/**
 * Formats minutes for display: 45 gives "45m", 120 gives "2h" and 135 gives "2h 15m".
 */
private fun runtimeLabel(minutes: Int?): String = when {
    // A missing or non-positive runtime gives an empty label rather than "0m".
    minutes == null || minutes <= 0 -> ""
    minutes < 60 -> "${minutes}m"
    // Whole hours drop the minute part rather than printing "2h 0m".
    minutes % 60 == 0 -> "${minutes / 60}h"
    else -> "${minutes / 60}h ${minutes % 60}m"
}

/**
 * Prints one decimal under the US locale so the separator is always a dot whatever the device
 * locale; 7.25 gives "7.3", and a zero or negative average gives an empty label.
 */
private fun ratingLabel(voteAverage: Double): String =
    if (voteAverage > 0) String.format(Locale.US, "%.1f", voteAverage) else ""

/**
 * Maps a movie to MediaItem. year is the first four characters of releaseDate ("2019-05-03" gives
 * "2019", null gives ""). The poster becomes a w500 address or "", and the backdrop becomes a
 * w1280 address or null.
 */
fun TmdbMovieDetails.toMediaItem(): MediaItem = MediaItem(
    id = id,
    title = title.orEmpty(),
    overview = overview.orEmpty(),
    year = releaseDate.orEmpty().take(4),
    releaseDate = releaseDate,
    duration = runtimeLabel(runtime),
    tmdbRating = ratingLabel(voteAverage),
    mediaType = MediaType.MOVIE,
    image = tmdbImageUrl(posterPath, "w500").orEmpty(),
    backdrop = tmdbImageUrl(backdropPath, "w1280"),
    genreIds = genres.map { it.id },
    originalTitle = originalTitle.orEmpty()
)

/**
 * Same mapping for shows, using name and firstAirDate. duration comes from the first listed
 * episode runtime, and totalEpisodes is null when numberOfEpisodes is 0.
 */
fun TmdbTvDetails.toMediaItem(): MediaItem = MediaItem(
    id = id,
    title = name.orEmpty(),
    overview = overview.orEmpty(),
    year = firstAirDate.orEmpty().take(4),
    releaseDate = firstAirDate,
    duration = runtimeLabel(episodeRunTime.firstOrNull()),
    tmdbRating = ratingLabel(voteAverage),
    mediaType = MediaType.TV,
    image = tmdbImageUrl(posterPath, "w500").orEmpty(),
    backdrop = tmdbImageUrl(backdropPath, "w1280"),
    genreIds = genres.map { it.id },
    originalTitle = originalName.orEmpty(),
    totalEpisodes = numberOfEpisodes.takeIf { it > 0 }
)
