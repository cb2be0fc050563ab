package com.zenvaria.tv.data.repository

import javax.inject.Inject
import javax.inject.Singleton

/** Tells anime from other titles by their TMDB genres and original language. */
@Singleton
class AnimeMapper @Inject constructor() {
    /** Animation (TMDB genre 16) whose original language is Japanese. */
    fun isAnimeContent(tmdbId: Int?, genreIds: List<Int>, originalLanguage: String?): Boolean =
        16 in genreIds && originalLanguage.equals("ja", ignoreCase = true)
}
