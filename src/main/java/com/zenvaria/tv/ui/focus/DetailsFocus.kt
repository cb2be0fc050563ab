package com.zenvaria.tv.ui.focus

/** The rows of the details screen, top to bottom. */
enum class FocusSection {
    BUTTONS,
    SEASONS,
    EPISODES,
    RATINGS,
    CAST,
    REVIEWS,
    SIMILAR,
    COLLECTION,
}

/** The focused index within each row of the details screen. */
data class DetailsFocusIndices(
    val buttons: Int,
    val episodes: Int,
    val ratings: Int,
    val seasons: Int,
    val cast: Int,
    val reviews: Int,
    val similar: Int,
    val collection: Int,
)

/** How many entries each row of the details screen holds; a row with none is skipped. */
data class DetailsSectionContent(
    val maxEpisodes: Int,
    val maxSeasons: Int,
    val maxEpisodeRows: Int,
    val maxCast: Int,
    val maxReviews: Int,
    val maxSimilar: Int,
    val maxCollection: Int,
    val maxButtonIndex: Int,
    val isTvShow: Boolean,
    val showEpisodeRatings: Boolean,
)

private fun DetailsSectionContent.has(section: FocusSection): Boolean = when (section) {
    FocusSection.BUTTONS -> true
    FocusSection.SEASONS -> isTvShow && maxSeasons > 0
    FocusSection.EPISODES -> isTvShow && maxEpisodes > 0
    FocusSection.RATINGS -> showEpisodeRatings && maxEpisodeRows > 0
    FocusSection.CAST -> maxCast > 0
    FocusSection.REVIEWS -> maxReviews > 0
    FocusSection.SIMILAR -> maxSimilar > 0
    FocusSection.COLLECTION -> maxCollection > 0
}

/** The nearest row above [current] that has entries; the top row stays where it is. */
fun moveUpSection(current: FocusSection, content: DetailsSectionContent): FocusSection =
    FocusSection.entries.subList(0, current.ordinal).lastOrNull { content.has(it) } ?: current

/** The nearest row below [current] that has entries; the last row stays where it is. */
fun moveDownSection(current: FocusSection, content: DetailsSectionContent): FocusSection =
    FocusSection.entries.drop(current.ordinal + 1).firstOrNull { content.has(it) } ?: current

private fun DetailsFocusIndices.indexOf(section: FocusSection): Int = when (section) {
    FocusSection.BUTTONS -> buttons
    FocusSection.SEASONS -> seasons
    FocusSection.EPISODES -> episodes
    FocusSection.RATINGS -> ratings
    FocusSection.CAST -> cast
    FocusSection.REVIEWS -> reviews
    FocusSection.SIMILAR -> similar
    FocusSection.COLLECTION -> collection
}

/** True when the focused entry of [section] is its first one. */
fun isAtLeftmost(section: FocusSection, indices: DetailsFocusIndices): Boolean = indices.indexOf(section) <= 0

/** Moves the focused entry of [currentSection] one to the left; returns true when it moved. */
fun handleLeft(
    currentSection: FocusSection,
    buttonIndex: Int,
    episodeIndex: Int,
    ratingsIndex: Int,
    seasonIndex: Int,
    castIndex: Int,
    reviewIndex: Int,
    similarIndex: Int,
    collectionIndex: Int,
    setButtonIndex: (Int) -> Unit,
    setEpisodeIndex: (Int) -> Unit,
    setRatingsIndex: (Int) -> Unit,
    setSeasonIndex: (Int) -> Unit,
    setCastIndex: (Int) -> Unit,
    setReviewIndex: (Int) -> Unit,
    setSimilarIndex: (Int) -> Unit,
    setCollectionIndex: (Int) -> Unit,
): Boolean {
    val (index, set) = when (currentSection) {
        FocusSection.BUTTONS -> buttonIndex to setButtonIndex
        FocusSection.EPISODES -> episodeIndex to setEpisodeIndex
        FocusSection.RATINGS -> ratingsIndex to setRatingsIndex
        FocusSection.SEASONS -> seasonIndex to setSeasonIndex
        FocusSection.CAST -> castIndex to setCastIndex
        FocusSection.REVIEWS -> reviewIndex to setReviewIndex
        FocusSection.SIMILAR -> similarIndex to setSimilarIndex
        FocusSection.COLLECTION -> collectionIndex to setCollectionIndex
    }
    if (index <= 0) return false
    set(index - 1)
    return true
}

/**
 * Moves the focused entry of [currentSection] one to the right. The button bound is the last
 * button index; the other bounds are entry counts. The key counts as handled at the end of a row
 * too, so focus does not leave the row.
 */
fun handleRight(
    currentSection: FocusSection,
    buttonIndex: Int,
    episodeIndex: Int,
    ratingsIndex: Int,
    seasonIndex: Int,
    castIndex: Int,
    reviewIndex: Int,
    similarIndex: Int,
    collectionIndex: Int,
    maxButtonIndex: Int,
    maxEpisodeIndex: Int,
    maxEpisodeRowIndex: Int,
    maxSeasonIndex: Int,
    maxCastIndex: Int,
    maxReviewIndex: Int,
    maxSimilarIndex: Int,
    maxCollectionIndex: Int,
    setButtonIndex: (Int) -> Unit,
    setEpisodeIndex: (Int) -> Unit,
    setRatingsIndex: (Int) -> Unit,
    setSeasonIndex: (Int) -> Unit,
    setCastIndex: (Int) -> Unit,
    setReviewIndex: (Int) -> Unit,
    setSimilarIndex: (Int) -> Unit,
    setCollectionIndex: (Int) -> Unit,
): Boolean {
    val (index, last, set) = when (currentSection) {
        FocusSection.BUTTONS -> Triple(buttonIndex, maxButtonIndex, setButtonIndex)
        FocusSection.EPISODES -> Triple(episodeIndex, maxEpisodeIndex - 1, setEpisodeIndex)
        // One rating tile per episode; the row count only says whether the rail shows at all.
        FocusSection.RATINGS -> Triple(ratingsIndex, if (maxEpisodeRowIndex > 0) maxEpisodeIndex - 1 else 0, setRatingsIndex)
        FocusSection.SEASONS -> Triple(seasonIndex, maxSeasonIndex - 1, setSeasonIndex)
        FocusSection.CAST -> Triple(castIndex, maxCastIndex - 1, setCastIndex)
        FocusSection.REVIEWS -> Triple(reviewIndex, maxReviewIndex - 1, setReviewIndex)
        FocusSection.SIMILAR -> Triple(similarIndex, maxSimilarIndex - 1, setSimilarIndex)
        FocusSection.COLLECTION -> Triple(collectionIndex, maxCollectionIndex - 1, setCollectionIndex)
    }
    if (index < last) set(index + 1)
    return true
}
