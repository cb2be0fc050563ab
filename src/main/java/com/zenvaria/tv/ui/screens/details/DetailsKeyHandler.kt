/*
 * Turns raw Android key events on the details screen into focus moves, selections and navigation
 * by reading and writing the Compose state objects handed to the constructor. Each key passes
 * through a fixed order of gates: the kids lock, then open modals, then key-up handling, then
 * repeat filtering, then the RTL left/right swap. Only after those does the key reach the dispatch
 * on the effective key. Focus lives either in the sidebar (a single index) or in a content section
 * (one index per section), and vertical keys move between the two. Selecting a season is split
 * across key-down and key-up so that hold time can choose between loading the season and opening
 * its context menu.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.EpisodeIdentity
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.components.PersonalListPicker
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.topBarFocusedItem
import com.zenvaria.tv.ui.focus.DetailsFocusIndices
import com.zenvaria.tv.ui.focus.DetailsSectionContent
import com.zenvaria.tv.ui.focus.FocusSection
import com.zenvaria.tv.ui.focus.ArvioDpadRepeatGate
import com.zenvaria.tv.ui.focus.handleLeft
import com.zenvaria.tv.ui.focus.handleRight
import com.zenvaria.tv.ui.focus.isArvioDpadNavigationKey
import com.zenvaria.tv.ui.focus.isAtLeftmost
import com.zenvaria.tv.ui.focus.moveDownSection
import com.zenvaria.tv.ui.focus.moveUpSection

/**
 * Key event handler for the details screen.
 * Handles DPAD navigation, selection, and back button.
 */
internal class DetailsKeyHandler(
    private val kidsGatePending: Boolean,
    private val onBack: () -> Unit,
    private val uiState: DetailsUiState,
    private val dpadRepeatGate: ArvioDpadRepeatGate,
    private val isRtlLayoutDirection: Boolean,
    private val maxSidebarIndex: Int,
    private val maxActionButtonIndex: Int,
    private val mediaType: MediaType?,
    private val hasProfile: Boolean,
    private val onSwitchProfile: () -> Unit,
    private val onNavigateToSearch: () -> Unit,
    private val onNavigateToHome: () -> Unit,
    private val onNavigateToWatchlist: () -> Unit,
    private val onNavigateToTv: () -> Unit,
    private val onNavigateToSettings: () -> Unit,
    private val onButtonClickRemembered: (Int) -> Unit,
    private val onEpisodeClickRemembered: (Int) -> Unit,
    private val viewModel: DetailsViewModel,
    private val onNavigateToDetails: (MediaType, Int) -> Unit,
    private val showStreamSelectorState: MutableState<Boolean>,
    private val showEpisodeContextMenuState: MutableState<Boolean>,
    private val showSeasonContextMenuState: MutableState<Boolean>,
    private val showTrailerPlayerState: MutableState<Boolean>,
    private val listPickerState: State<PersonalListPicker.State?>,
    private val isSidebarFocusedState: MutableState<Boolean>,
    private val sidebarFocusIndexState: androidx.compose.runtime.MutableIntState,
    private val focusedSectionState: MutableState<FocusSection>,
    private val buttonIndexState: androidx.compose.runtime.MutableIntState,
    private val episodeIndexState: androidx.compose.runtime.MutableIntState,
    private val ratingsIndexState: androidx.compose.runtime.MutableIntState,
    private val seasonIndexState: androidx.compose.runtime.MutableIntState,
    private val castIndexState: androidx.compose.runtime.MutableIntState,
    private val reviewIndexState: androidx.compose.runtime.MutableIntState,
    private val similarIndexState: androidx.compose.runtime.MutableIntState,
    private val collectionIndexState: androidx.compose.runtime.MutableIntState,
    private val seasonSelectDownAtMsState: androidx.compose.runtime.MutableLongState,
    private val selectedEpisodeIdentityState: MutableState<EpisodeIdentity?>,
    private val contextMenuEpisodeState: MutableState<Episode?>,
    private val contextMenuSeasonState: androidx.compose.runtime.MutableIntState,
) {
    // Returns true when the event is consumed. Returning false lets the event go on to whatever
    // else handles keys, which this code does on purpose when a modal is open.
    fun handleKey(event: android.view.KeyEvent): Boolean {
        // The Compose wrapper supplies key and type, while the raw event is still read below for
        // keyCode and repeatCount, which the wrapper is not used for here.
        val keyEvent = KeyEvent(event)

        // Parental lock: swallow all input while the kids gate is pending.
        // Back/escape is the only thing that lets the user climb out.
        if (kidsGatePending) {
            // Only key-up fires onBack, so one press of Back triggers it once. The matching
            // key-down is swallowed by the return below.
            if (keyEvent.type == KeyEventType.KeyUp) {
                when (keyEvent.key) {
                    Key.Back, Key.Escape -> onBack()
                }
            }
            // Every other key, and both phases of Back, are consumed so nothing behind the gate
            // reacts.
            return true
        }

        // Block all input when any modal/menu is open - handle them separately
        val streamSelectorOpen = showStreamSelectorState.value
        val episodeContextOpen = showEpisodeContextMenuState.value
        val seasonContextOpen = showSeasonContextMenuState.value
        // The check runs before the key-up branch, so a select press that started on a season and
        // ends after a menu opened never reaches handleKeyUp. In that case the stored timestamp is
        // left as it is.
        if (streamSelectorOpen || episodeContextOpen || seasonContextOpen ||
            uiState.showPersonModal || showTrailerPlayerState.value || listPickerState.value != null) {
            // Both key-down and key-up fall through here, so the open overlay sees the complete
            // press.
            return false // Let the menus/modals handle their own keys
        }

        // Handle key up events for release-detection gestures.
        if (keyEvent.type == KeyEventType.KeyUp) {
            // The repeat gate is reset on the release of a navigation key, so its state covers
            // only one continuous hold.
            if (isArvioDpadNavigationKey(keyEvent.key)) {
                dpadRepeatGate.reset()
            }
            // Only Enter and DPAD center can be consumed on key-up. The helper returns false for
            // every other key.
            return keyEvent.handleKeyUp()
        }

        // Any type other than up or down is ignored. From here on the event is always a key-down.
        if (keyEvent.type != KeyEventType.KeyDown) return false

        // The gate gets the raw key code, the repeat count and a monotonic clock reading. When it
        // says skip, the event is consumed without moving focus.
        if (
            isArvioDpadNavigationKey(keyEvent.key) &&
            dpadRepeatGate.shouldSkip(
                keyCode = event.keyCode,
                repeatCount = event.repeatCount,
                nowMs = android.os.SystemClock.elapsedRealtime()
            )
        ) {
            return true
        }

        // Block repeat on vertical navigation (arrow keys only)
        if ((keyEvent.key == Key.DirectionUp || keyEvent.key == Key.DirectionDown) && event.repeatCount > 0) {
            return true
        }

        // Block repeat on Enter/DPAD_CENTER gestures so a single long-press
        // does not spam duplicate open actions.
        if ((keyEvent.key == Key.Enter || keyEvent.key == Key.DirectionCenter) && event.repeatCount > 0) {
            // Without this, holding select on a button or episode would call its click handler
            // once per repeat event.
            return true
        }

        // RTL: swap DPAD left/right so directions match visual layout
        val effectiveKey = if (isRtlLayoutDirection && keyEvent.type == KeyEventType.KeyDown) {
            when (keyEvent.key) {
                Key.DirectionLeft -> Key.DirectionRight
                Key.DirectionRight -> Key.DirectionLeft
                else -> keyEvent.key
            }
        } else keyEvent.key

        // Each branch below returns true when it handles the key. Keys with no branch fall to the
        // final else and return false.
        return when (effectiveKey) {
            Key.Back, Key.Escape -> {
                onBack()
                true
            }

            Key.DirectionLeft -> {
                // Move LEFT within the current row
                var didMove = false
                // In the sidebar, left goes down by one index and stops at 0. The key is consumed
                // even at 0, so focus does not leave the sidebar sideways.
                if (isSidebarFocusedState.value) {
                    // Navigate through sidebar
                    if (sidebarFocusIndexState.intValue > 0) {
                        sidebarFocusIndexState.intValue =
                            (sidebarFocusIndexState.intValue - 1).coerceIn(0, maxSidebarIndex)
                    }
                    didMove = true
                } else if (!isAtLeftmost(
                        focusedSectionState.value,
                        DetailsFocusIndices(
                            buttons = buttonIndexState.intValue,
                            episodes = episodeIndexState.intValue,
                            ratings = ratingsIndexState.intValue,
                            seasons = seasonIndexState.intValue,
                            cast = castIndexState.intValue,
                            reviews = reviewIndexState.intValue,
                            similar = similarIndexState.intValue,
                            collection = collectionIndexState.intValue
                        )
                    )
                ) {
                    // Only here can the result be false, and that happens only if handleLeft
                    // reports no move. Both branches around it always consume the key.
                    didMove = handleLeft(
                        currentSection = focusedSectionState.value,
                        buttonIndex = buttonIndexState.intValue,
                        episodeIndex = episodeIndexState.intValue,
                        ratingsIndex = ratingsIndexState.intValue,
                        seasonIndex = seasonIndexState.intValue,
                        castIndex = castIndexState.intValue,
                        reviewIndex = reviewIndexState.intValue,
                        similarIndex = similarIndexState.intValue,
                        collectionIndex = collectionIndexState.intValue,
                        setButtonIndex = { buttonIndexState.intValue = it },
                        setEpisodeIndex = { episodeIndexState.intValue = it },
                        setRatingsIndex = { ratingsIndexState.intValue = it },
                        setSeasonIndex = { seasonIndexState.intValue = it },
                        setCastIndex = { castIndexState.intValue = it },
                        setReviewIndex = { reviewIndexState.intValue = it },
                        setSimilarIndex = { similarIndexState.intValue = it },
                        setCollectionIndex = { collectionIndexState.intValue = it }
                    )
                } else {
                    // At the leftmost position the key is consumed anyway, which keeps focus from
                    // leaving the row.
                    didMove = true
                }
                didMove
            }

            Key.DirectionRight -> {
                // Unlike left, there is no edge check before delegating, so whether right is
                // consumed depends entirely on handleRight's result.
                if (!isSidebarFocusedState.value) {
                    // Move RIGHT within the current row
                    handleRight(
                        currentSection = focusedSectionState.value,
                        buttonIndex = buttonIndexState.intValue,
                        episodeIndex = episodeIndexState.intValue,
                        ratingsIndex = ratingsIndexState.intValue,
                        seasonIndex = seasonIndexState.intValue,
                        castIndex = castIndexState.intValue,
                        reviewIndex = reviewIndexState.intValue,
                        similarIndex = similarIndexState.intValue,
                        collectionIndex = collectionIndexState.intValue,
                        maxButtonIndex = maxActionButtonIndex,
                        maxEpisodeIndex = uiState.episodes.size,
                        maxEpisodeRowIndex = (uiState.episodes.size + 11) / 12,
                        maxSeasonIndex = uiState.totalSeasons,
                        maxCastIndex = uiState.cast.size,
                        maxReviewIndex = uiState.reviews.size,
                        maxSimilarIndex = uiState.similar.size,
                        maxCollectionIndex = uiState.collectionItems.size,
                        setButtonIndex = { buttonIndexState.intValue = it },
                        setEpisodeIndex = { episodeIndexState.intValue = it },
                        setRatingsIndex = { ratingsIndexState.intValue = it },
                        setSeasonIndex = { seasonIndexState.intValue = it },
                        setCastIndex = { castIndexState.intValue = it },
                        setReviewIndex = { reviewIndexState.intValue = it },
                        setSimilarIndex = { similarIndexState.intValue = it },
                        setCollectionIndex = { collectionIndexState.intValue = it }
                    )
                } else {
                    // Navigate through sidebar
                    if (sidebarFocusIndexState.intValue < maxSidebarIndex) {
                        sidebarFocusIndexState.intValue =
                            (sidebarFocusIndexState.intValue + 1).coerceIn(0, maxSidebarIndex)
                    }
                    true
                }
            }

            Key.DirectionUp -> {
                // Up in the sidebar does nothing but is still consumed.
                if (!isSidebarFocusedState.value) {
                    // Move UP - from content to sidebar if at top
                    val isTvShow = mediaType == MediaType.TV
                    val hasEpisodes = uiState.episodes.isNotEmpty()
                    // A rating counts only if it parses to a float above zero. A null or
                    // unparsable rating becomes 0f and does not count, so the ratings section
                    // shows only when at least one episode has a real value.
                    val hasRatings = uiState.episodes.any { (it.imdbRating?.toFloatOrNull() ?: 0f) > 0f }
                    // This section description is rebuilt from current uiState on every key press,
                    // so counts that changed since the last press are reflected.
                    val sectionContent = DetailsSectionContent(
                        maxEpisodes = uiState.episodes.size,
                        maxSeasons = uiState.totalSeasons,
                        maxEpisodeRows = (uiState.episodes.size + 11) / 12,
                        maxCast = uiState.cast.size,
                        maxReviews = uiState.reviews.size,
                        maxSimilar = uiState.similar.size,
                        maxCollection = uiState.collectionItems.size,
                        maxButtonIndex = maxActionButtonIndex,
                        isTvShow = isTvShow,
                        showEpisodeRatings = isTvShow && hasEpisodes && uiState.showEpisodeRatings && hasRatings
                    )

                    // Moving up from the action buttons also moves focus to the sidebar.
                    // moveUpSection is still called on the next line, so the content section may
                    // change even though the sidebar now has focus.
                    if (focusedSectionState.value == FocusSection.BUTTONS) {
                        // At top of content, move to sidebar
                        isSidebarFocusedState.value = true
                    }
                    focusedSectionState.value = moveUpSection(focusedSectionState.value, sectionContent)
                }
                true
            }

            Key.DirectionDown -> {
                // From the sidebar, down only returns focus to content. The focused section is
                // left as it was.
                if (isSidebarFocusedState.value) {
                    // Move DOWN - from sidebar to content
                    isSidebarFocusedState.value = false
                } else {
                    // Move DOWN within content
                    val isTvShow = mediaType == MediaType.TV
                    val hasEpisodes = uiState.episodes.isNotEmpty()
                    val hasRatings = uiState.episodes.any { (it.imdbRating?.toFloatOrNull() ?: 0f) > 0f }
                    // Built the same way as in the Up branch, so moving up and down is judged
                    // against the same section layout.
                    val sectionContent = DetailsSectionContent(
                        maxEpisodes = uiState.episodes.size,
                        maxSeasons = uiState.totalSeasons,
                        maxEpisodeRows = (uiState.episodes.size + 11) / 12,
                        maxCast = uiState.cast.size,
                        maxReviews = uiState.reviews.size,
                        maxSimilar = uiState.similar.size,
                        maxCollection = uiState.collectionItems.size,
                        maxButtonIndex = maxActionButtonIndex,
                        isTvShow = isTvShow,
                        showEpisodeRatings = isTvShow && hasEpisodes && uiState.showEpisodeRatings && hasRatings
                    )
                    focusedSectionState.value = moveDownSection(focusedSectionState.value, sectionContent)
                }
                true
            }

            Key.Enter, Key.DirectionCenter -> {
                // For seasons, key-down only records when the press started. handleKeyUp later
                // decides what the press does.
                if (!isSidebarFocusedState.value && focusedSectionState.value == FocusSection.SEASONS) {
                    // Zero means no press is pending. The first key-down's time is kept, so the
                    // measured duration starts when the press began.
                    if (seasonSelectDownAtMsState.longValue == 0L) {
                        seasonSelectDownAtMsState.longValue = android.os.SystemClock.elapsedRealtime()
                    }
                    return true
                }

                if (isSidebarFocusedState.value) {
                    // With a profile, sidebar index 0 is the profile entry and is handled before
                    // the item lookup. topBarFocusedItem is also given hasProfile.
                    if (hasProfile && sidebarFocusIndexState.intValue == 0) {
                        onSwitchProfile()
                        return true
                    }
                    // A null item, meaning an index that maps to no sidebar entry, selects nothing
                    // but is still consumed.
                    when (topBarFocusedItem(sidebarFocusIndexState.intValue, hasProfile)) {
                        SidebarItem.SEARCH -> onNavigateToSearch()
                        SidebarItem.HOME -> onNavigateToHome()
                        SidebarItem.MOVIES -> onNavigateToHome()
                        SidebarItem.TV_SHOWS -> onNavigateToHome()
                        SidebarItem.WATCHLIST -> onNavigateToWatchlist()
                        SidebarItem.TV -> onNavigateToTv()
                        SidebarItem.SETTINGS -> onNavigateToSettings()
                        null -> Unit
                    }
                } else {
                    // Activate based on section
                    when (focusedSectionState.value) {
                        FocusSection.BUTTONS -> {
                            // The button index is passed as it is, and the callback decides what
                            // each index means.
                            onButtonClickRemembered(buttonIndexState.intValue)
                        }

                        FocusSection.EPISODES -> {
                            // The episode index goes straight to the callback. No bounds check is
                            // done here, unlike cast, similar and collection below.
                            onEpisodeClickRemembered(episodeIndexState.intValue)
                        }

                        FocusSection.RATINGS -> {
                            // Ratings are display-only, no action
                        }

                        FocusSection.SEASONS -> {
                            episodeIndexState.intValue = 0
                            ratingsIndexState.intValue = 0
                            selectedEpisodeIdentityState.value = null
                            viewModel.loadSeason(seasonIndexState.intValue + 1)
                        }

                        FocusSection.CAST -> {
                            // Open person modal for selected cast
                            val person = uiState.cast.getOrNull(castIndexState.intValue)
                            if (person != null) {
                                viewModel.loadPerson(person.id)
                            }
                        }

                        FocusSection.REVIEWS -> {
                            // Reviews are display-only, no action
                        }

                        FocusSection.SIMILAR -> {
                            // Navigate to selected similar media
                            val item = uiState.similar.getOrNull(similarIndexState.intValue)
                            if (item != null) {
                                // Navigation uses the item's own media type, so a similar title
                                // can open a movie or a TV details screen whatever the current
                                // type is.
                                onNavigateToDetails(item.mediaType, item.id)
                            }
                        }

                        FocusSection.COLLECTION -> {
                            // Same bounds-safe lookup as for similar titles. An index past the end
                            // of the list does nothing.
                            val item = uiState.collectionItems.getOrNull(collectionIndexState.intValue)
                            if (item != null) {
                                onNavigateToDetails(item.mediaType, item.id)
                            }
                        }
                    }
                }
                true
            }

            Key.Menu -> {
                // Open context menu for episodes
                if (focusedSectionState.value == FocusSection.EPISODES) {
                    // If the index is out of range, the menu still opens, but with a null episode.
                    contextMenuEpisodeState.value = uiState.episodes.getOrNull(episodeIndexState.intValue)
                    showEpisodeContextMenuState.value = true
                } else if (focusedSectionState.value == FocusSection.SEASONS) {
                    // Open season context menu
                    contextMenuSeasonState.intValue = seasonIndexState.intValue + 1 // 1-based season number
                    showSeasonContextMenuState.value = true
                }
                // Menu is consumed in every section, even when no menu opens.
                true
            }

            else -> false
        }
    }

    // Completes a select press that began on the seasons row. It measures how long the key was
    // held from the timestamp saved on key-down and always clears that timestamp before returning.
    private fun KeyEvent.handleKeyUp(): Boolean {
        val shouldHandleSelect = this.key == Key.Enter || this.key == Key.DirectionCenter
        if (!shouldHandleSelect) return false

        // If focus moved to the sidebar or to another section during the press, or no press was
        // recorded, the timestamp is cleared so a stale value cannot skew the next press. The
        // key-up is then left unconsumed.
        if (isSidebarFocusedState.value ||
            focusedSectionState.value != FocusSection.SEASONS ||
            seasonSelectDownAtMsState.longValue <= 0L
        ) {
            seasonSelectDownAtMsState.longValue = 0L
            return false
        }

        // Elapsed time uses the same elapsedRealtime clock as the key-down, so changes to
        // wall-clock time cannot affect it.
        val pressDuration = android.os.SystemClock.elapsedRealtime() - seasonSelectDownAtMsState.longValue
        // Cleared before acting, so the next press on the seasons row starts a fresh measurement.
        seasonSelectDownAtMsState.longValue = 0L

        // A long press opens the season context menu, a short press loads the season
        if (pressDuration >= 900L) {
            // Converted to a 1-based season number, as in the Menu key branch.
            contextMenuSeasonState.intValue = seasonIndexState.intValue + 1
            showSeasonContextMenuState.value = true
        } else {
            // The episode and rating indices and the selected episode are reset before loading, so
            // focus starts at the first entry of the new season and no index from the previous
            // season is carried over.
            episodeIndexState.intValue = 0
            ratingsIndexState.intValue = 0
            selectedEpisodeIdentityState.value = null
            // loadSeason takes a 1-based number: index 0 loads season 1.
            viewModel.loadSeason(seasonIndexState.intValue + 1)
        }
        return true
    }
}
