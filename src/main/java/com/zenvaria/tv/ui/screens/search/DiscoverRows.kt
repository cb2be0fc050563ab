/*
 * Each function builds one Discover row for the given type and genre filter, differing only in the
 * sort key, the limit and optional extra filters passed to discoverRequest. A null result comes
 * straight from buildRow.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.Category

/**
 * The five Discover build functions, one per row kind. All follow the same pattern:
 * the discover request (from [discoverRequest]) plus the row's display title, passed
 * to [SearchViewModel.buildRow].
 */
internal suspend fun SearchViewModel.trendingRow(
    type: DiscoverType,
    genresParam: String,
    today: String,
): Category? = buildRow(
    title = "Trending",
    request = discoverRequest(
        type = type,
        genresParam = genresParam,
        today = today,
        sort = "popularity.desc",
        limit = 50,
    ),
)

/**
 * Uses the same popularity sort as Trending, but adds oneYearAgo as the from value and lowers the
 * limit to 20.
 */
internal suspend fun SearchViewModel.popularThisYearRow(
    type: DiscoverType,
    genresParam: String,
    today: String,
    oneYearAgo: String,
): Category? = buildRow(
    title = "Popular This Year",
    request = discoverRequest(
        type = type,
        genresParam = genresParam,
        today = today,
        sort = "popularity.desc",
        limit = 20,
        from = oneYearAgo,
    ),
)

/**
 * Shares the rating sort with Hidden Gems, but sets no minRatingCount and passes no from date.
 */
internal suspend fun SearchViewModel.topRatedRow(
    type: DiscoverType,
    genresParam: String,
    today: String,
): Category? = buildRow(
    title = "Top Rated",
    request = discoverRequest(
        type = type,
        genresParam = genresParam,
        today = today,
        sort = "vote_average.desc",
        limit = 1000,
    ),
)

/**
 * Works like Popular This Year, but uses threeMonthsAgo as the from value and the smallest limit
 * of the five, 10.
 */
internal suspend fun SearchViewModel.newReleasesRow(
    type: DiscoverType,
    genresParam: String,
    today: String,
    threeMonthsAgo: String,
): Category? = buildRow(
    title = "New Releases",
    request = discoverRequest(
        type = type,
        genresParam = genresParam,
        today = today,
        sort = "popularity.desc",
        limit = 10,
        from = threeMonthsAgo,
    ),
)

/**
 * This is the only row that passes minRatingCount, set here to 2, alongside the rating sort and a
 * limit of 200.
 */
internal suspend fun SearchViewModel.hiddenGemsRow(
    type: DiscoverType,
    genresParam: String,
    today: String,
): Category? = buildRow(
    title = "Hidden Gems",
    request = discoverRequest(
        type = type,
        genresParam = genresParam,
        today = today,
        sort = "vote_average.desc",
        limit = 200,
        minRatingCount = 2,
    ),
)
