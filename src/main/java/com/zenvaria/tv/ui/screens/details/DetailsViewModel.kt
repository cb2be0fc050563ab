/*
 * Loads one title's details into a single state flow and keeps them current as the user picks
 * seasons and episodes, toggles watched and watchlist state, opens a person, edits personal lists
 * and returns from the player. loadDetails is the entry point: it resets the state, fetches the
 * title, then fans out into extras, the watchlist lookup and, for shows, the season list, resume
 * point and first season's episodes. currentMediaId and currentMediaType name the title on screen,
 * and almost every asynchronous write goes through LoadDetails.updateState, so a result that
 * arrives after the user has moved to another title is dropped. Once the IMDb id is known, a
 * stream prefetch is scheduled after a short dwell, and its results, plus any Telegram results,
 * gather in the state's stream list.
 */
package com.zenvaria.tv.ui.screens.details

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.R
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.api.TraktComment
import com.zenvaria.tv.data.api.mapVideo
import com.zenvaria.tv.data.model.CastMember
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.EpisodeIdentity
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.PersonDetails
import com.zenvaria.tv.data.model.Review
import com.zenvaria.tv.data.repository.KidsContentFilter
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.PersonalListsRepository
import com.zenvaria.tv.data.repository.RemoteSyncManager
import com.zenvaria.tv.data.repository.StreamRepository
import com.zenvaria.tv.data.api.TmdbTvSeason
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.telegram.TelegramRepository
import kotlinx.coroutines.Job
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.WatchHistoryRepository
import com.zenvaria.tv.data.repository.WatchlistRepository
import com.zenvaria.tv.data.repository.fetchTvDetails
import com.zenvaria.tv.data.repository.toMediaItem
import com.zenvaria.tv.network.NetworkMonitor
import com.zenvaria.tv.ui.components.PersonalListPicker
import com.zenvaria.tv.util.Constants
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.flow.collectLatest
import androidx.datastore.preferences.core.booleanPreferencesKey
import com.zenvaria.tv.util.getSettingsDataStore
import kotlinx.coroutines.flow.first

/**
 * The details of one title: metadata, cast, trailer, similar titles, reviews, seasons and
 * episodes with their watched state and progress, the Play target, watchlist and list membership.
 */
class DetailsViewModel(
    internal val context: Context,
    internal val mediaRepository: MediaRepository,
    internal val traktRepository: TraktRepository,
    private val watchlistRepository: WatchlistRepository,
    private val watchHistoryRepository: WatchHistoryRepository,
    private val personalListsRepository: PersonalListsRepository,
    private val kidsContentFilter: KidsContentFilter,
    internal val networkMonitor: NetworkMonitor,
    private val streamRepository: StreamRepository,
    private val telegramRepository: TelegramRepository,
    private val remoteSyncManager: RemoteSyncManager
) : ViewModel() {
    /**
     * The one writable copy of the screen state; other files in the package write it through
     * LoadDetails.updateState.
     */
    internal val _uiState = MutableStateFlow(DetailsUiState())
    val uiState: StateFlow<DetailsUiState> = _uiState.asStateFlow()

    /**
     * Read straight from the filter on each access, so it reflects the filter's current state
     * rather than a copy.
     */
    val kidsState: StateFlow<KidsContentFilter.State> get() = kidsContentFilter.state

    /**
     * Null while no list picker is open; openListPicker creates it and closeListPicker clears it.
     */
    private val _listPicker = MutableStateFlow<PersonalListPicker.State?>(null)
    val listPicker: StateFlow<PersonalListPicker.State?> = _listPicker.asStateFlow()

    /**
     * Stays false until a load has settled (failed, a movie's resume point read, or a show's
     * episodes handed over); onReturnedFromPlayer and the show prefetch wait on it.
     */
    internal var initialLoadComplete = false
    /**
     * Zero before any load; together with currentMediaType this is the key
     * LoadDetails.isCurrentRequest compares against.
     */
    internal var currentMediaId = 0
    internal var currentMediaType = MediaType.MOVIE
    /** Display numbering of restructured (anime) seasons; null keeps TMDB's numbering. */
    internal var animeSeasonStructure: AnimeSeasonStructure? = null

    /** The watchlist toggle: [version] counts toggles, [saved] is the stored value, [wanted] the last asked. */
    class WatchlistSaveState(var version: Long = 0L, var saved: Boolean = false, var wanted: Boolean = false, var pending: Boolean = false)

    /**
     * Shared by toggleWatchlist and the load's watchlist lookup, and kept for the whole life of
     * the view model rather than reset per title.
     */
    private val watchlistSaveState = WatchlistSaveState()

    /** The title whose streams wait for the dwell time before a background prefetch, and that wait. */
    internal var pendingPrefetchImdbId: String? = null
    /**
     * Replaced by each requestStreamPrefetch call, which cancels the previous one first, so at
     * most one dwell wait is alive.
     */
    internal var prefetchDwellJob: Job? = null
    private var prefetchJob: Job? = null

    /** A Telegram search of the details page: the title and episode whose stream list its results join. */
    data class TelegramSearchRequest(val mediaId: Int, val mediaType: MediaType, val season: Int?, val episode: Int?)

    /** Season and episode numbers shown for TMDB's numbers. */
    class AnimeSeasonStructure(private val identities: List<EpisodeIdentity>) {
        /**
         * Linear search by TMDB season and episode; returns null when the pair is not in the list.
         */
        fun identityForTmdb(season: Int, episode: Int): EpisodeIdentity? =
            identities.firstOrNull { it.tmdbSeason == season && it.tmdbEpisode == episode }
    }

    /**
     * The collector lives as long as the view model and serves every title it loads, which is why
     * it filters on currentMediaId.
     */
    init {
        viewModelScope.launch {
            // Ratings filled in later for the season on screen replace its episodes' ratings.
            mediaRepository.episodeRatingsUpdated.collectLatest { (tvId, season) ->
                if (currentMediaType != MediaType.TV || tvId != currentMediaId) return@collectLatest
                // Ratings that come while the season's episodes are still loading wait for them.
                if (season != _uiState.first { it.currentSeason != season || it.episodes.isNotEmpty() }.currentSeason) return@collectLatest
                // Re-reads the season to get the new ratings; a failure skips this update.
                val rated = runCatching { mediaRepository.getSeasonEpisodes(tvId, season, viewModelScope) }.getOrNull() ?: return@collectLatest
                val ratings = rated.associate { it.episodeNumber to it.imdbRating }
                // Keeps any rating an episode already has and fills only the blank ones, matched
                // by episode number.
                _uiState.value = _uiState.value.copy(episodes = _uiState.value.episodes.map { ep ->
                    ep.copy(imdbRating = ep.imdbRating.ifBlank { ratings[ep.episodeNumber].orEmpty() })
                })
            }
        }
    }

    /**
     * The optional season and episode come from a link to a specific episode and become the
     * initial Play target.
     */
    fun loadDetails(mediaType: MediaType, mediaId: Int, initialSeason: Int? = null, initialEpisode: Int? = null) {
        // Calling again for the title already loaded keeps the current state, so returning to the
        // screen does not reload it.
        if (mediaId == currentMediaId && mediaType == currentMediaType && _uiState.value.item != null) return
        currentMediaId = mediaId
        currentMediaType = mediaType
        initialLoadComplete = false
        // Reset before the fetch so no data of the previous title stays visible while the new one
        // loads.
        _uiState.value = DetailsUiState()
        viewModelScope.launch {
            val item = runCatching {
                // Movies and shows come from different repository calls, both yielding a
                // MediaItem.
                if (mediaType == MediaType.MOVIE) mediaRepository.getMovieDetails(mediaId) else mediaRepository.getTvDetails(mediaId)
            }.getOrElse {
                // On failure the screen shows an error, and the load still counts as complete so
                // waits on initialLoadComplete end.
                LoadDetails.updateState(this@DetailsViewModel, mediaId, mediaType) { s ->
                    s.copy(isLoading = false, error = context.getString(R.string.details_load_failed))
                }
                initialLoadComplete = true
                return@launch
            }
            kidsContentFilter.filter(listOf(item))
            // Watched if the item already says so, otherwise Trakt or the local history is asked.
            val watched = item.isWatched || isWatched(mediaType, mediaId)
            // Reads one snapshot of the settings; later changes reach this screen only on the next
            // load.
            val prefs = context.getSettingsDataStore().data.first()
            LoadDetails.updateState(this@DetailsViewModel, mediaId, mediaType) {
                // Unset preferences fall back to ratings shown and spoiler blur off.
                it.copy(isLoading = false, item = item.copy(isWatched = watched),
                    showEpisodeRatings = prefs[booleanPreferencesKey("show_episode_ratings")] ?: true,
                    spoilerBlurEnabled = prefs[booleanPreferencesKey("spoiler_blur")] ?: false)
            }
            // Extras run as a child job, so the watchlist and episode steps below do not wait for
            // them.
            launch { loadExtras(mediaType, mediaId) }

            // The toggle counter and pending flag are read before the watchlist lookup starts, and
            // loadDetailsWatchlist gets these values so a toggle made meanwhile can be told apart
            // from the lookup's answer.
            val version = watchlistSaveState.version
            val pending = watchlistSaveState.pending
            val watchlistDeferred = async { watchlistRepository.isInWatchlist(mediaType, mediaId) }
            launch { loadDetailsWatchlist(watchlistSaveState, version, pending, watchlistDeferred, mediaId, mediaType) }

            if (mediaType == MediaType.TV) {
                // Season 0 is left out; a failed fetch gives an empty list, so totalSeasons
                // becomes 0.
                val seasons = runCatching { mediaRepository.fetchTvDetails(mediaId).seasons.filter { it.seasonNumber > 0 } }.getOrDefault(emptyList())
                val resumeDeferred = async { runCatching { fetchResumeInfoFromHistoryOnly(mediaId, mediaType) }.getOrNull() }
                val resume = runCatching { resumeDeferred.await() }.getOrNull()
                // Season choice: the linked season, then the resume point's season, then 1; with
                // no link and a resume point at S2E5 this loads season 2.
                val seasonToLoad = initialSeason ?: resume?.season ?: 1
                // An episode the link names is the Play target from the start; loadDetailsEpisodes keeps it.
                val target = if (initialSeason != null && initialEpisode != null) initialSeason to initialEpisode else null
                LoadDetails.updateState(this@DetailsViewModel, mediaId, mediaType) {
                    // The Play target falls back the same way (link, then resume point, then
                    // S1E1); display and TMDB numbers start equal until episodes are loaded.
                    it.copy(
                        totalSeasons = seasons.size, currentSeason = seasonToLoad,
                        playLabel = target?.let { (s, e) -> context.getString(R.string.continue_season_episode, s, e) }
                            ?: resume?.label ?: context.getString(R.string.play_start_s1e1),
                        playSeason = target?.first ?: resume?.season ?: 1, playEpisode = target?.second ?: resume?.episode ?: 1,
                        playTmdbSeason = target?.first ?: resume?.season ?: 1, playTmdbEpisode = target?.second ?: resume?.episode ?: 1,
                        playPositionMs = resume?.positionMs ?: 0L,
                        seasonProgress = seasons.associate { s -> s.seasonNumber to (0 to s.episodeCount) }
                    )
                }
                // The season's episodes start loading at once; loadDetailsEpisodes receives this
                // and the resume lookup still as deferred values.
                val episodesDeferred = async { mediaRepository.getSeasonEpisodes(mediaId, seasonToLoad, viewModelScope) }
                loadDetailsEpisodes(
                    initialSeason, initialEpisode, seasonToLoad, mediaId, episodesDeferred, resumeDeferred,
                    hasExplicitEpisodeTarget = initialEpisode != null, requestMediaId = mediaId, requestMediaType = mediaType
                )
            } else {
                // A failed history read leaves a plain Play label starting at position zero.
                val resume = runCatching { fetchResumeInfoFromHistoryOnly(mediaId, mediaType) }.getOrNull()
                LoadDetails.updateState(this@DetailsViewModel, mediaId, mediaType) {
                    it.copy(playLabel = resume?.label ?: context.getString(R.string.play), playPositionMs = resume?.positionMs ?: 0L)
                }
                // For movies the load is complete here; for shows this is left to the episode
                // step.
                initialLoadComplete = true
            }
        }
    }

    /** Cast, trailer, logo, similar titles and reviews, each on its own so one failing leaves the rest. */
    private suspend fun loadExtras(mediaType: MediaType, mediaId: Int) = kotlinx.coroutines.coroutineScope {
        // Repository settings are read once and shared by the credit and video calls below.
        val api: TmdbApi = mediaRepository.tmdbApi
        val key = mediaRepository.apiKey
        val language = mediaRepository.contentLanguage
        launch {
            val credits = runCatching {
                if (mediaType == MediaType.MOVIE) api.getMovieCredits(mediaId, key, language) else api.getTvCredits(mediaId, key, language)
            }.getOrNull() ?: return@launch
            // Cast sorted by TMDB's billing order and cut to the first 20.
            val cast = credits.cast.sortedBy { it.order }.take(20).map {
                CastMember(it.id, it.name.orEmpty(), it.character.orEmpty(), com.zenvaria.tv.data.api.tmdbImageUrl(it.profilePath, "w185"))
            }
            LoadDetails.updateState(this@DetailsViewModel, mediaId, mediaType) { it.copy(cast = cast) }
        }
        launch {
            val videos = runCatching {
                if (mediaType == MediaType.MOVIE) api.getMovieVideos(mediaId, key, language) else api.getTvVideos(mediaId, key, language)
            }.getOrNull() ?: return@launch
            // Prefers the first Trailer that mapVideo can map; if none maps, the first mappable
            // video of any type; with none at all the trailer key is cleared to null.
            val trailer = videos.results.filter { it.type == "Trailer" }.firstNotNullOfOrNull(::mapVideo)
                ?: videos.results.firstNotNullOfOrNull(::mapVideo)
            LoadDetails.updateState(this@DetailsViewModel, mediaId, mediaType) { it.copy(trailerKey = trailer) }
        }
        launch {
            // A failed logo lookup writes null, so the screen falls back to having no logo.
            val logo = runCatching { mediaRepository.getLogoUrl(mediaType, mediaId) }.getOrNull()
            LoadDetails.updateState(this@DetailsViewModel, mediaId, mediaType) { it.copy(logoUrl = logo) }
        }
        launch {
            val similar = runCatching { mediaRepository.getSimilar(mediaType, mediaId) }.getOrDefault(emptyList())
                .filter { it.id != mediaId }
            LoadDetails.updateState(this@DetailsViewModel, mediaId, mediaType) { it.copy(similar = kidsContentFilter.filter(similar)) }
        }
        launch {
            // Without an IMDb id neither the stream prefetch nor the Trakt reviews run, as both
            // need it.
            val imdbId = runCatching { mediaRepository.resolveExternalIds(mediaType, mediaId)?.imdbId }.getOrNull() ?: return@launch
            LoadDetails.updateState(this@DetailsViewModel, mediaId, mediaType) { it.copy(imdbId = imdbId) }
            // The prefetch is requested as soon as the IMDb id is known, before the reviews are
            // fetched.
            requestStreamPrefetch(mediaType, mediaId, imdbId)
            val comments = runCatching {
                // Trakt's comment path takes "movies" or "shows"; a failure yields no reviews.
                traktRepository.traktApi.getComments(Constants.TRAKT_CLIENT_ID, if (mediaType == MediaType.MOVIE) "movies" else "shows", imdbId)
            }.getOrDefault(emptyList())
            // Spoiler and empty comments are removed before sorting.
            val reviews = comments.filter { !it.spoiler && !it.comment.isNullOrBlank() }
                .sortedWith(ReviewThenRatingComparator(ReviewThenLikesComparator(ReviewDescendingComparator())))
                .map(::k).filter(::c).distinctBy(::b)
            LoadDetails.updateState(this@DetailsViewModel, mediaId, mediaType) { it.copy(reviews = reviews) }
        }
    }

    /**
     * Trakt is asked first; the local history is read only when Trakt says unwatched, and its
     * failure counts as unwatched.
     */
    private suspend fun isWatched(mediaType: MediaType, mediaId: Int): Boolean =
        (if (mediaType == MediaType.MOVIE) traktRepository.isMovieWatched(mediaId) else traktRepository.hasWatchedEpisodes(mediaId)) ||
            runCatching { watchHistoryRepository.isMarkedWatched(mediaType, mediaId) }.getOrDefault(false)

    /** Loads [season]'s episodes, marks the watched ones and selects the first unwatched. */
    fun loadSeason(season: Int) {
        // The title is captured now, so a result landing after the user left the title is dropped
        // by updateState.
        val mediaId = currentMediaId
        val mediaType = currentMediaType
        // Clearing the episodes right away shows an empty season while loading and lets the
        // ratings collector in init wait for this load.
        LoadDetails.updateState(this, mediaId, mediaType) { it.copy(currentSeason = season, episodes = emptyList(), selectedEpisodeIndex = 0) }
        viewModelScope.launch {
            // A failed load leaves the season empty.
            val episodes = runCatching { mediaRepository.getSeasonEpisodes(mediaId, season, viewModelScope) }.getOrNull() ?: return@launch
            val watched = runCatching { traktRepository.getWatchedEpisodesForShow(mediaId) }.getOrDefault(emptySet())
            // Watched keys use TMDB numbering, e.g. "show_tmdb:42:1:3" marks TMDB season 1,
            // episode 3 of show 42.
            val marked = episodes.map { ep -> ep.copy(isWatched = "show_tmdb:$mediaId:${ep.tmdbSeasonNumber}:${ep.tmdbEpisodeNumber}" in watched) }
            val progress = fetchEpisodePlaybackProgress(mediaId, marked)
            LoadDetails.updateState(this@DetailsViewModel, mediaId, mediaType) {
                // If the user has moved to another season meanwhile, this result is dropped.
                if (it.currentSeason != season) it else it.copy(
                    episodes = marked,
                    episodeProgress = progress,
                    selectedEpisodeIndex = marked.indexOfFirst { ep -> !ep.isWatched }.coerceAtLeast(0),
                    seasonProgress = it.seasonProgress + (season to (marked.count { ep -> ep.isWatched } to marked.size))
                )
            }
        }
    }

    /** Opens the person modal and loads the person's page and the titles they are known for. */
    fun loadPerson(personId: Int) {
        // The modal opens at once with a loading state, and any earlier person is cleared.
        _uiState.value = _uiState.value.copy(showPersonModal = true, isLoadingPerson = true, person = null)
        viewModelScope.launch {
            val api = mediaRepository.tmdbApi
            val key = mediaRepository.apiKey
            val language = mediaRepository.contentLanguage
            val person = runCatching {
                val details = api.getPerson(personId, key, language)
                // Missing credits leave the known-for list empty; a failed person fetch makes the
                // whole result null.
                val credits = runCatching { api.getPersonCredits(personId, key, language) }.getOrNull()
                val knownFor = credits?.cast.orEmpty()
                    .filter { it.mediaType == "movie" || it.mediaType == "tv" }
                    .distinctBy { "${it.mediaType}_${it.id}" }
                    .sortedByDescending { it.popularity }
                    .take(20)
                    .map { it.toMediaItem(if (it.mediaType == "tv") MediaType.TV else MediaType.MOVIE) }
                PersonDetails(
                    id = details.id, name = details.name.orEmpty(), biography = details.biography.orEmpty(),
                    birthday = details.birthday, placeOfBirth = details.placeOfBirth,
                    profilePath = com.zenvaria.tv.data.api.tmdbImageUrl(details.profilePath, "w185"),
                    knownFor = kidsContentFilter.filter(knownFor)
                )
            }.getOrNull()
            // If the modal was closed meanwhile, the result is dropped rather than reopening it.
            if (_uiState.value.showPersonModal) _uiState.value = _uiState.value.copy(person = person, isLoadingPerson = false)
        }
    }

    fun closePersonModal() {
        // Clears the person too, so a later loadPerson never shows a stale one.
        _uiState.value = _uiState.value.copy(showPersonModal = false, person = null, isLoadingPerson = false)
    }

    /** Adds the title to the watchlist or removes it; a load still running does not overwrite this choice. */
    fun toggleWatchlist() {
        val mediaId = currentMediaId
        val mediaType = currentMediaType
        // Derived from what the screen shows, so two fast presses flip it twice.
        val wanted = !_uiState.value.isInWatchlist
        // Every toggle raises the version and marks a write as pending before the write starts.
        watchlistSaveState.version++
        watchlistSaveState.wanted = wanted
        watchlistSaveState.pending = true
        // The screen changes before the write completes; a failure reverts it below.
        _uiState.value = _uiState.value.copy(isInWatchlist = wanted)
        viewModelScope.launch {
            val done = runCatching {
                if (wanted) watchlistRepository.addToWatchlist(mediaType, mediaId) else watchlistRepository.removeFromWatchlist(mediaType, mediaId)
            }.getOrDefault(false)
            // A write that throws counts as failed, the same as one reporting false.
            watchlistSaveState.pending = false
            // On success the stored value follows; on failure the screen goes back to the last
            // stored value, but only while the same title is shown.
            if (done) watchlistSaveState.saved = wanted
            else LoadDetails.updateState(this@DetailsViewModel, mediaId, mediaType) { it.copy(isInWatchlist = watchlistSaveState.saved) }
        }
    }

    /** Marks the title (a movie, or a whole show) watched or unwatched: in the watch history and on the services written to. */
    fun toggleWatched() {
        val item = _uiState.value.item ?: return
        val watched = !item.isWatched
        // Changed on screen before the history and sync writes run.
        _uiState.value = _uiState.value.copy(item = item.copy(isWatched = watched))
        viewModelScope.launch {
            watchHistoryRepository.setWatched(item.mediaType, item.id, item.title, watched)
            remoteSyncManager.setWatched(item.mediaType, item.id, null, null, watched)
            // For shows the season on screen is reloaded so its episodes pick up the new watched
            // state.
            if (item.mediaType == MediaType.TV) loadSeason(_uiState.value.currentSeason)
        }
    }

    /** Marks one episode watched or unwatched (episode menu). */
    fun toggleEpisodeWatched(episode: Episode) {
        val mediaId = currentMediaId
        val watched = !episode.isWatched
        // Episodes are matched by identity, so only the chosen one flips.
        _uiState.value = _uiState.value.copy(episodes = _uiState.value.episodes.map {
            if (it.identity == episode.identity) it.copy(isWatched = watched) else it
        })
        viewModelScope.launch {
            val done = runCatching {
                traktRepository.setWatched(MediaType.TV, mediaId, episode.tmdbSeasonNumber, episode.tmdbEpisodeNumber, watched)
            }.isSuccess
            // If the Trakt write fails, the episode is set back, only while this show is still on
            // screen.
            if (!done) LoadDetails.updateState(this@DetailsViewModel, mediaId, MediaType.TV) { s ->
                s.copy(episodes = s.episodes.map { if (it.identity == episode.identity) it.copy(isWatched = !watched) else it })
            }
        }
    }

    /** Marks every episode of [season] watched (season menu). */
    fun markSeasonWatched(season: Int) {
        val mediaId = currentMediaId
        viewModelScope.launch {
            // The season is read again here, so a season not on screen can be marked too.
            val episodes = runCatching { mediaRepository.getSeasonEpisodes(mediaId, season, viewModelScope) }.getOrDefault(emptyList())
            // all stops at the first episode whose write fails; earlier episodes stay marked.
            val done = episodes.all { ep ->
                runCatching { traktRepository.setWatched(MediaType.TV, mediaId, ep.tmdbSeasonNumber, ep.tmdbEpisodeNumber, true) }.isSuccess
            }
            // A reload follows only if every write succeeded and the user still views this season.
            if (done && _uiState.value.currentSeason == season) loadSeason(season)
        }
    }

    fun selectEpisode(index: Int) {
        // An index outside the loaded episodes is ignored.
        val episode = _uiState.value.episodes.getOrNull(index) ?: return
        // Display numbers feed the label while TMDB numbers go to playback; the start position is
        // the episode's saved progress, or 0 if it has none.
        _uiState.value = _uiState.value.copy(
            selectedEpisodeIndex = index,
            playSeason = episode.seasonNumber, playEpisode = episode.episodeNumber,
            playTmdbSeason = episode.tmdbSeasonNumber, playTmdbEpisode = episode.tmdbEpisodeNumber,
            playLabel = context.getString(R.string.continue_season_episode, episode.seasonNumber, episode.episodeNumber),
            playPositionMs = _uiState.value.episodeProgress[episode.identity]?.positionMs ?: 0L
        )
    }

    /** Refreshes watched state, the Play target and episode progress when the screen is shown again after the player. */
    fun onReturnedFromPlayer() {
        // Before the first load settles there is nothing to refresh.
        if (!initialLoadComplete) return
        val mediaType = currentMediaType
        val mediaId = currentMediaId
        // The title is captured first; any failure of the refresh is swallowed.
        viewModelScope.launch { runCatching { refreshAfterPlayerReturn(mediaType, mediaId) } }
    }

    // ---- personal lists ----------------------------------------------------------------------

    fun openListPicker() {
        val item = _uiState.value.item ?: return
        // The picker opens right away with the title; its choices arrive when the lookup returns.
        _listPicker.value = PersonalListPicker.State(item.title, item.mediaType, item.id)
        viewModelScope.launch {
            val choices = runCatching { personalListsRepository.getChoices(item.mediaType, item.id) }.getOrDefault(emptyList())
            // If the picker was closed during the lookup, it stays closed.
            _listPicker.value = _listPicker.value?.copy(loading = false, choices = choices)
        }
    }

    fun toggleListChoice(choice: PersonalListsRepository.Choice) {
        val picker = _listPicker.value ?: return
        // The list's key is marked busy while its toggle runs.
        _listPicker.value = picker.copy(busyKeys = picker.busyKeys + choice.list.key)
        viewModelScope.launch {
            // A failed toggle keeps the choice as it was.
            val updated = runCatching { personalListsRepository.toggle(choice, picker.mediaType, picker.tmdbId) }.getOrDefault(choice)
            // Updates the current picker, not the snapshot taken above, so other toggles finished
            // meanwhile are kept; a closed picker stays null.
            _listPicker.value = _listPicker.value?.let { p ->
                p.copy(
                    choices = p.choices.map { if (it.list.key == choice.list.key) updated else it },
                    busyKeys = p.busyKeys - choice.list.key
                )
            }
        }
    }

    fun closeListPicker() {
        _listPicker.value = null
    }

    // ---- streams ----------------------------------------------------------------------------

    /** Schedules one background stream prefetch of the title (its Play target for a show) after [PREFETCH_DWELL_MS]. */
    private fun requestStreamPrefetch(mediaType: MediaType, mediaId: Int, imdbId: String) {
        // A newer request replaces any dwell wait still running.
        prefetchDwellJob?.cancel()
        pendingPrefetchImdbId = imdbId
        // Whether the device runs in television UI mode, passed on to schedulePrefetch.
        val isTv = context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_TYPE_MASK ==
            android.content.res.Configuration.UI_MODE_TYPE_TELEVISION
        prefetchDwellJob = viewModelScope.launch {
            // The Play target of a show is known once its episodes are in.
            while (mediaType == MediaType.TV && !initialLoadComplete) kotlinx.coroutines.delay(100)
            val state = _uiState.value
            // TMDB numbering is used, with season and episode 1 when no target is set; movies pass
            // null for both.
            val season = if (mediaType == MediaType.TV) state.playTmdbSeason ?: 1 else null
            val episode = if (mediaType == MediaType.TV) state.playTmdbEpisode ?: 1 else null
            // The dwell of PREFETCH_DWELL_MS and the chosen episode go to schedulePrefetch.
            schedulePrefetch(PREFETCH_DWELL_MS, mediaId, mediaType, imdbId, isTv, season, episode)
        }
    }

    /**
     * Searches the title's streams in the background, so the stream repository's cache answers
     * the player at once; the found streams stand in [DetailsUiState.streams]. With Telegram on,
     * its search runs beside and its results join the list.
     */
    internal fun prefetchStreamsInBackground(imdbId: String?, season: Int?, episode: Int?) {
        // Without a loaded item there is no title to search for.
        val item = _uiState.value.item ?: return
        val mediaId = currentMediaId
        val mediaType = currentMediaType
        // Only one prefetch runs at a time; a new one cancels the previous.
        prefetchJob?.cancel()
        prefetchJob = viewModelScope.launch {
            // The Telegram search is a child of the prefetch job, so cancelling the prefetch
            // cancels it too; it is skipped when Telegram is off or limited to searching on click.
            if (telegramRepository.isEnabled() && !telegramRepository.searchOnClickOnly()) launch {
                val found = runCatching { telegramRepository.resolve(item.title, item.year.toIntOrNull(), season, episode, imdbId) }.getOrNull()
                if (found != null) telegramSearchFound(TelegramSearchRequest(mediaId, mediaType, season, episode), found.streams)
            }
            val flow = if (mediaType == MediaType.TV) {
                // Shows may search without an IMDb id, using the title and TMDB id.
                streamRepository.resolveEpisodeStreamsProgressive(imdbId, season ?: 1, episode ?: 1, item.title, tmdbId = mediaId)
            } else {
                // Movies need an IMDb id; without one the prefetch ends here.
                streamRepository.resolveMovieStreamsProgressive(imdbId ?: return@launch, item.title, item.year.toIntOrNull())
            }
            // The search ends with its final result (the flow itself stays open).
            runCatching {
                // transformWhile emits the final result and then stops collecting, which ends the
                // job although the flow itself does not complete; errors end the search quietly.
                flow.transformWhile { result -> emit(result); !result.isFinal }.collect { result ->
                    LoadDetails.updateState(this@DetailsViewModel, mediaId, mediaType) {
                        // Each result replaces the non-Telegram streams while Telegram ones are
                        // kept; e removes duplicates, keeping the first, so a stream found by both
                        // keeps the new result's entry.
                        it.copy(streams = (result.streams + it.streams.filter { s -> s.addonId == TelegramRepository.TELEGRAM_PROVIDER_ID }).distinctBy(::e))
                    }
                }
            }
        }
    }

    /** Stops a waiting or running prefetch (the page is left). */
    fun cancelStreamPrefetch() {
        // Cancels both stages, the dwell wait and the running search, and forgets the pending id.
        prefetchDwellJob?.cancel()
        prefetchDwellJob = null
        pendingPrefetchImdbId = null
        prefetchJob?.cancel()
        prefetchJob = null
    }

    /** Adds Telegram's [sources] to the stream list while the page still shows the request's title. */
    internal fun mergeTelegramResults(request: TelegramSearchRequest, sources: List<StreamSource>) {
        // Existing streams come first, so a duplicate keeps the entry already shown.
        LoadDetails.updateState(this, request.mediaId, request.mediaType) { it.copy(streams = (it.streams + sources).distinctBy(::e)) }
    }

    // ---- history -----------------------------------------------------------------------------

    /** Progress of each episode of the show that has a saved position. */
    internal suspend fun fetchEpisodePlaybackProgress(mediaId: Int, episodes: List<Episode>): Map<EpisodeIdentity, EpisodePlaybackProgress> {
        // Only history rows of this show with both season and episode set are used; a failed read
        // means no progress.
        val history = runCatching { watchHistoryRepository.getHistory() }.getOrDefault(emptyList())
            .filter { it.media_type == "tv" && it.show_tmdb_id == mediaId && it.season != null && it.episode != null }
        // No history means no progress, without scanning the episodes.
        if (history.isEmpty()) return emptyMap()
        return episodes.mapNotNull { ep ->
            val entry = history.firstOrNull { it.season == ep.tmdbSeasonNumber && it.episode == ep.tmdbEpisodeNumber } ?: return@mapNotNull null
            // Seconds become milliseconds, e.g. 754 s gives 754000 ms; only entries
            // hasPlaybackProgress accepts are kept.
            ep.identity to EpisodePlaybackProgress(entry.progress, entry.position_seconds * 1000L)
        }.filter(::hasPlaybackProgress).toMap()
    }

    /** The latest unfinished position of the title in the watch history, or null. */
    internal suspend fun fetchResumeInfoFromHistoryOnly(tmdbId: Int, mediaType: MediaType): ResumeInfo? {
        // No resume entry means no resume point.
        val entry = watchHistoryRepository.resumeEntry(mediaType, tmdbId) ?: return null
        // Shows with both numbers get a season and episode label; movies, or shows missing either
        // number, get the plain resume label.
        val label = if (mediaType == MediaType.TV && entry.season != null && entry.episode != null) {
            context.getString(R.string.continue_season_episode, entry.season, entry.episode)
        } else context.getString(R.string.resume)
        // Seconds to milliseconds, as the player positions are in milliseconds.
        return ResumeInfo(entry.season, entry.episode, label, entry.position_seconds * 1000L)
    }

    /** The episode after the last watched one of the show, from its watched keys "show_tmdb:ID:S:E". */
    internal fun deriveNextUnwatchedPlayTarget(tmdbId: Int, watchedKeys: Set<String>): PlayTarget? {
        // Keys of other shows are skipped because removePrefix leaves them unchanged; with id 42,
        // "show_tmdb:42:2:7" gives (2, 7), while "show_tmdb:7:1:1" and keys with non-numeric parts
        // are dropped.
        val last = watchedKeys.mapNotNull { key ->
            val parts = key.removePrefix("show_tmdb:$tmdbId:").takeIf { it != key }?.split(':') ?: return@mapNotNull null
            val season = parts.getOrNull(0)?.toIntOrNull() ?: return@mapNotNull null
            val episode = parts.getOrNull(1)?.toIntOrNull() ?: return@mapNotNull null
            season to episode
        }.maxWithOrNull(compareBy({ it.first }, { it.second })) ?: return null
        // The loaded episodes decide whether the next number exists.
        val episodes = _uiState.value.episodes
        // If the next episode is loaded, or the loaded episodes are of another season so it cannot
        // be checked, the next episode of the same season is used; otherwise episode 1 of the next
        // season. Last watched (2, 7): season 2 loaded with 8 episodes gives (2, 8), with 7 gives
        // (3, 1).
        val next = if (episodes.any { it.tmdbSeasonNumber == last.first && it.tmdbEpisodeNumber == last.second + 1 } ||
            episodes.none { it.tmdbSeasonNumber == last.first }) last.first to last.second + 1
        else last.first + 1 to 1
        // No position is given, so playback starts from the beginning.
        return PlayTarget(next.first, next.second, context.getString(R.string.continue_season_episode, next.first, next.second), null)
    }

    companion object {
        /**
         * How long the screen must stay on a title before its background prefetch starts.
         */
        private const val PREFETCH_DWELL_MS = 1_500L

        /** A season of the show proper (TMDB's season 0 holds the specials). */
        @JvmStatic
        fun a(season: TmdbTvSeason): Boolean = season.seasonNumber > 0

        /** Seasons are listed by their number. */
        @JvmStatic
        fun g(season: TmdbTvSeason): Int = season.seasonNumber

        /** One review per source and id. */
        @JvmStatic
        fun b(review: Review): String = "${review.source}:${review.id}"

        /** A review with something to read. */
        @JvmStatic
        fun c(review: Review): Boolean = review.content.isNotBlank()

        /** The same stream from two searches: one entry per address (or torrent file). */
        @JvmStatic
        fun e(stream: StreamSource): String = stream.url ?: "${stream.infoHash}:${stream.fileIdx}"

        /** A Trakt comment as a review. */
        @JvmStatic
        fun k(comment: TraktComment): Review = Review(
            id = comment.id.toString(),
            author = comment.user?.username.orEmpty(),
            content = comment.comment.orEmpty(),
            rating = comment.userStats?.rating?.toFloat(),
            createdAt = comment.createdAt,
            likes = comment.likes ?: 0,
            source = "trakt"
        )
    }
}
