package com.zenvaria.tv.data.model

/** Kind of a TMDB title; stored and compared by name. */
enum class MediaType {
    MOVIE,
    TV
}
