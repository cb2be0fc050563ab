package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.MediaItem
import java.time.LocalDate

/** A TMDB movie genre; TV discovery maps its id with mapMovieGenresToTvGenres. */
data class Genre(val id: Int, val name: String)

/** The discover sort orders, as TMDB names them for movies and for shows. */
enum class SortOption(val label: String, val movieSort: String) {
    POPULAR("Most popular", "popularity.desc"),
    TOP_RATED("Top rated", "vote_average.desc"),
    NEWEST("Newest", "primary_release_date.desc"),
    TITLE("Title A-Z", "title.asc");

    val tvSort: String get() = SearchViewModel.tvSort(movieSort)
}

/**
 * The discover filters. Genres alone narrow the discover rows; a decade, country, minimum rating
 * or a sort other than the default switch to the discover grid ([usesGrid]).
 */
data class DiscoverFilters(
    val genres: Set<Genre> = emptySet(),
    val decade: Decade? = null,
    val country: Country? = null,
    val sort: SortOption = SortOption.POPULAR,
    val minRating: Double? = null,
) {
    val isActive: Boolean get() = genres.isNotEmpty() || usesGrid
    val usesGrid: Boolean get() = decade != null || country != null || minRating != null || sort != SortOption.POPULAR

    /** Movie genre ids, comma-joined (TMDB: all of them). */
    val genresParam: String get() = genres.sortedBy { it.id }.joinToString(",") { genreId(it).toString() }

    /** The decade and rating filters TMDB's discover is not asked for. */
    fun matches(item: MediaItem): Boolean {
        decade?.let { d ->
            val year = (item.releaseDate ?: item.year).take(4).toIntOrNull() ?: return false
            if (year < d.start || year > d.end) return false
        }
        minRating?.let { min ->
            val rating = item.tmdbRating.toDoubleOrNull() ?: return false
            if (rating < min) return false
        }
        return true
    }
}

val DISCOVER_GENRES = listOf(
    Genre(28, "Action"), Genre(12, "Adventure"), Genre(16, "Animation"), Genre(35, "Comedy"),
    Genre(80, "Crime"), Genre(99, "Documentary"), Genre(18, "Drama"), Genre(10751, "Family"),
    Genre(14, "Fantasy"), Genre(27, "Horror"), Genre(9648, "Mystery"), Genre(10749, "Romance"),
    Genre(878, "Science Fiction"), Genre(53, "Thriller"),
)

/** The current, partial decade first, then full decades back to the 1960s. */
val DISCOVER_DECADES: List<Decade> = LocalDate.now().year.let { year ->
    val current = year - year % 10
    listOf(Decade(current, year)) + (current - 10 downTo 1960 step 10).map { Decade(it, it + 9) }
}

val DISCOVER_COUNTRIES = listOf(
    Country("US", "United States"), Country("GB", "United Kingdom"), Country("FR", "France"),
    Country("DE", "Germany"), Country("ES", "Spain"), Country("IT", "Italy"), Country("JP", "Japan"),
    Country("KR", "South Korea"), Country("IN", "India"),
)

val DISCOVER_RATINGS = listOf(6.0, 7.0, 8.0)

fun decadeLabel(decade: Decade): String = if (decade.isTail) "${decade.start}s (so far)" else "${decade.start}s"

fun ratingLabel(rating: Double?): String = rating?.let { "${it.toInt()}+" } ?: "Any"

/** A genre's TMDB id: the key of its chip and the value of the genre parameter. */
@JvmName("a")
fun genreId(genre: Genre): Int = genre.id
