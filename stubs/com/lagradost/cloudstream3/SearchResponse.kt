// Stand-in for CloudStream's extension API (com.lagradost.cloudstream3, not served by Maven
// Central): the search results a provider returns, with the members the app reads and the two
// result kinds the first commit names (MovieSearchResponse, TvSeriesSearchResponse).
package com.lagradost.cloudstream3

enum class TvType { Movie, TvSeries, Anime, Others }

interface SearchResponse {
    val name: String
    val url: String
    val apiName: String
    var type: TvType?
    var posterUrl: String?
}

data class MovieSearchResponse(
    override val name: String,
    override val url: String,
    override val apiName: String,
    override var type: TvType? = TvType.Movie,
    override var posterUrl: String? = null,
    var year: Int? = null
) : SearchResponse

data class TvSeriesSearchResponse(
    override val name: String,
    override val url: String,
    override val apiName: String,
    override var type: TvType? = TvType.TvSeries,
    override var posterUrl: String? = null,
    var year: Int? = null
) : SearchResponse
