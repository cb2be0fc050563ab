/*
 * Turns the search screen state into the quick filter chips and into the panel each chip opens,
 * with every panel option wired to one of the DiscoverFilterActions callbacks. discoverChips
 * labels each chip from the current filters and routes its click to onOpenPanel, and
 * discoverFilterPanelSpec then builds the FilterPanelSpec for the chosen id. Each option's
 * isSelected is read from the state passed in. A spec therefore shows a toggle only once it is
 * built again from the updated state, and the lambdas it holds keep the actions given at build
 * time.
 */
package com.zenvaria.tv.ui.screens.search

/** The quick filter chips, left to right; CLEAR shows only while a filter is set. */
enum class DiscoverFilterId { TYPE, GENRE, DECADE, COUNTRY, SORT, CLEAR }

/** What the filter chips and panel options change. */
class DiscoverFilterActions(
    val onSetType: (DiscoverType) -> Unit,
    val onToggleGenre: (Genre) -> Unit,
    val onToggleDecade: (Decade) -> Unit,
    val onSelectCountry: (Country?) -> Unit,
    val onSetSort: (SortOption) -> Unit,
    val onSetRating: (Double?) -> Unit,
    val onClear: () -> Unit,
)

/**
 * These four helpers forward one value to the matching action and return Unit typed as Any; the
 * option lambdas below call them, while the TYPE and rating Any options call their action
 * directly.
 */
fun setSortOption(actions: DiscoverFilterActions, option: SortOption): Any {
    actions.onSetSort(option)
    return Unit
}

fun setRating(onSetRating: (Double?) -> Unit, rating: Double): Any {
    onSetRating(rating)
    return Unit
}

fun toggleGenre(actions: DiscoverFilterActions, genre: Genre): Any {
    actions.onToggleGenre(genre)
    return Unit
}

fun toggleDecade(actions: DiscoverFilterActions, decade: Decade): Any {
    actions.onToggleDecade(decade)
    return Unit
}

/** The country at [index] of DISCOVER_COUNTRIES; any other index means any country. */
fun onOptionSelected(actions: DiscoverFilterActions, index: Int): Any {
    // The index counts within DISCOVER_COUNTRIES, not the panel rows, where row 0 is Any. The Any
    // option passes -1, which getOrNull turns into null, and the country shown at row 3 passes
    // index 2.
    actions.onSelectCountry(DISCOVER_COUNTRIES.getOrNull(index))
    return Unit
}

/**
 * The when lists every DiscoverType with no else branch, so a new type does not compile until it
 * gets a label here.
 */
fun discoverTypeLabel(type: DiscoverType): String = when (type) {
    DiscoverType.MOVIES -> "Movies"
    DiscoverType.TV_SHOWS -> "TV Shows"
    DiscoverType.ANIME -> "Anime"
    DiscoverType.ALL -> "All"
}

/** The chips for [state]; every chip but CLEAR opens its panel through [onOpenPanel]. */
fun discoverChips(
    state: SearchUiState,
    actions: DiscoverFilterActions,
    onOpenPanel: (DiscoverFilterId) -> Unit,
): List<DiscoverChip> {
    val filters = state.filters
    // Each chip's third argument is true when its filter differs from the default: GENRE with any
    // genre set, DECADE and COUNTRY when not null, and SORT when the sort is not POPULAR or a
    // minimum rating is set. The TYPE chip's is always false. With TOP_RATED and minRating 7.0 the
    // SORT chip reads "Top rated · 7+"; with no genres the GENRE chip falls back to "Genre".
    val chips = listOf(
        DiscoverChip(DiscoverFilterId.TYPE, "Show: " + discoverTypeLabel(state.discoverType), false) { onOpenPanel(DiscoverFilterId.TYPE) },
        DiscoverChip(
            DiscoverFilterId.GENRE,
            filters.genres.takeIf { it.isNotEmpty() }?.joinToString(", ") { it.name } ?: "Genre",
            filters.genres.isNotEmpty()
        ) { onOpenPanel(DiscoverFilterId.GENRE) },
        DiscoverChip(DiscoverFilterId.DECADE, filters.decade?.let(::decadeLabel) ?: "Decade", filters.decade != null) {
            onOpenPanel(DiscoverFilterId.DECADE)
        },
        DiscoverChip(DiscoverFilterId.COUNTRY, filters.country?.name ?: "Country", filters.country != null) {
            onOpenPanel(DiscoverFilterId.COUNTRY)
        },
        DiscoverChip(
            DiscoverFilterId.SORT,
            filters.sort.label + (filters.minRating?.let { " · " + ratingLabel(it) } ?: ""),
            filters.sort != SortOption.POPULAR || filters.minRating != null
        ) { onOpenPanel(DiscoverFilterId.SORT) },
    )
    // CLEAR is appended only while filters.isActive, which ignores discoverType, so choosing a
    // type alone shows no Clear chip. Its click runs onClear directly instead of opening a panel.
    return if (filters.isActive) chips + DiscoverChip(DiscoverFilterId.CLEAR, "Clear", false, actions.onClear) else chips
}

/** The panel a chip opens, or null for CLEAR. */
fun discoverFilterPanelSpec(id: DiscoverFilterId, state: SearchUiState, actions: DiscoverFilterActions): FilterPanelSpec? {
    val filters = state.filters
    // Options are keyed by a prefix and their value, such as type_MOVIES, genre_28, decade_1990 or
    // country_US. Each isSelected compares against the state passed in; for the decade it compares
    // against filters.decade, so at most one decade shows as selected.
    return when (id) {
        DiscoverFilterId.TYPE -> FilterPanelSpec(
            "Type",
            listOf(PanelSection("type", "Show", PanelEntries.Options(DiscoverType.entries.map { type ->
                PanelOption("type_${type.name}", discoverTypeLabel(type), type == state.discoverType) { actions.onSetType(type) }
            })))
        )
        DiscoverFilterId.GENRE -> FilterPanelSpec(
            "Genre",
            listOf(PanelSection("genre", "Genres", PanelEntries.Options(DISCOVER_GENRES.map { genre ->
                PanelOption("genre_${genreId(genre)}", genre.name, genre in filters.genres) { toggleGenre(actions, genre) }
            })))
        )
        DiscoverFilterId.DECADE -> FilterPanelSpec(
            "Decade",
            listOf(PanelSection("decade", "Released", PanelEntries.Options(DISCOVER_DECADES.map { decade ->
                PanelOption("decade_${decade.start}", decadeLabel(decade), decade == filters.decade) { toggleDecade(actions, decade) }
            })))
        )
        DiscoverFilterId.COUNTRY -> FilterPanelSpec(
            "Country",
            listOf(PanelSection("country", "Made in", PanelEntries.Options(
                listOf(PanelOption("country_any", "Any", filters.country == null) { onOptionSelected(actions, -1) }) +
                    DISCOVER_COUNTRIES.mapIndexed { index, country ->
                        PanelOption("country_${country.code}", country.name, country == filters.country) { onOptionSelected(actions, index) }
                    }
            )))
        )
        // Sort is the only panel with two columns: the sort options, toggled in place, and a
        // Rating column holding one dropdown. Its entries start with Any (minRating null), then
        // DISCOVER_RATINGS, so 7.0 gives the key rating_7.0 and the label 7+.
        DiscoverFilterId.SORT -> FilterPanelSpec(
            "Sort",
            listOf(
                PanelSection("sort", "Sort by", PanelEntries.Options(SortOption.entries.map { option ->
                    PanelOption("sort_${option.name}", option.label, option == filters.sort) { setSortOption(actions, option) }
                })),
                PanelSection("rating", "Rating", PanelEntries.Dropdowns(listOf(
                    PanelDropdown(
                        "min_rating", "Minimum rating",
                        listOf(PanelOption("rating_any", ratingLabel(null), filters.minRating == null) { actions.onSetRating(null) }) +
                            DISCOVER_RATINGS.map { rating ->
                                PanelOption("rating_$rating", ratingLabel(rating), rating == filters.minRating) { setRating(actions.onSetRating, rating) }
                            }
                    )
                ))),
            )
        )
        // CLEAR has no panel; its chip runs onClear instead of opening one.
        DiscoverFilterId.CLEAR -> null
    }
}
