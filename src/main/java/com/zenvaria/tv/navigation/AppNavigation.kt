/*
 * Wires the app's screens together. AppViewModelFactory builds each screen's ViewModel from
 * providers on the singleton component, and AppNavigation registers one NavHost destination per
 * Screen route, reads that route's arguments back from its back stack entry and turns screen
 * callbacks into navigate calls. The argument names read here must match the placeholders in
 * Screen's route patterns, or the values arrive as null. Switches between main screens go through
 * navigateMain, which saves and restores per-screen state under Home. The release calendar loads
 * its data in a disposable effect that cancels the load when the page leaves composition.
 */
package com.zenvaria.tv.navigation

import androidx.activity.ComponentActivity
import com.zenvaria.tv.ui.screens.plugin.PluginViewModel
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavBackStackEntry
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.tv.material3.Text
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.Hilt_ZenvariaApplication
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.ui.components.BottomBarItem
import com.zenvaria.tv.ui.screens.home.CategoryViewAllScreen
import com.zenvaria.tv.ui.screens.home.HomeScreen
import com.zenvaria.tv.ui.screens.home.HomeViewModel
import com.zenvaria.tv.ui.screens.collections.CollectionDetailsScreen
import com.zenvaria.tv.ui.screens.collections.CollectionDetailsViewModel
import com.zenvaria.tv.ui.screens.details.DetailsScreen
import com.zenvaria.tv.ui.screens.details.DetailsViewModel
import com.zenvaria.tv.ui.screens.login.LoginScreen
import com.zenvaria.tv.ui.screens.login.LoginViewModel
import com.zenvaria.tv.ui.screens.player.PlayerScreen
import com.zenvaria.tv.ui.screens.player.PlayerScreenArgs
import com.zenvaria.tv.ui.screens.player.PlayerViewModel
import com.zenvaria.tv.ui.screens.profile.ProfileSelectionScreen
import com.zenvaria.tv.ui.screens.profile.ProfileViewModel
import com.zenvaria.tv.ui.screens.search.SearchScreen
import com.zenvaria.tv.ui.screens.search.SearchViewModel
import com.zenvaria.tv.ui.screens.search.SearchViewModel_Factory
import com.zenvaria.tv.ui.screens.watchlist.OledControl
import com.zenvaria.tv.ui.screens.watchlist.WatchlistScreen
import com.zenvaria.tv.ui.screens.watchlist.WatchlistViewModel
import com.zenvaria.tv.ui.screens.watchlist.calendar.LibraryCalendarPane
import com.zenvaria.tv.ui.screens.watchlist.calendar.ReleaseCalendarViewModel
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreen
import com.zenvaria.tv.ui.screens.settings.SettingsScreen
import com.zenvaria.tv.ui.screens.settings.SettingsViewModel
import com.zenvaria.tv.ui.screens.settings.telegram.TelegramSettingsScreen
import com.zenvaria.tv.ui.startup.StartupViewModel
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary

/** The main screens the bottom bar moves between. */
val mainBottomBarItems = listOf(
    BottomBarItem(R.string.nav_home, Icons.Default.Home, Screen.Home.route),
    BottomBarItem(R.string.nav_search, Icons.Default.Search, Screen.Search.route),
    BottomBarItem(R.string.nav_watchlist, Icons.Default.List, Screen.Watchlist.route),
    BottomBarItem(R.string.nav_tv, Icons.Default.PlayArrow, Screen.Tv.BASE),
    BottomBarItem(R.string.nav_settings, Icons.Default.Settings, Screen.Settings.BASE),
)

/** Creates the app's ViewModels from the singleton component (there is no Hilt processing). */
class AppViewModelFactory(val component: SingletonCImpl) : ViewModelProvider.Factory {
    // The when yields a plain ViewModel and the final cast to T is unchecked. It holds because
    // each branch builds exactly the class it matched.
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        // Branches compare Class objects by equality, so a subclass of a listed ViewModel falls to
        // the else branch. Each call builds a new instance from the values the providers return at
        // that moment.
        ProfileViewModel::class.java -> ProfileViewModel(
            component.profileRepositoryProvider.get(),
            component.cloudSyncRepositoryProvider.get(),
            component.authRepositoryProvider.get()
        )
        // Startup and login both need only the auth repository.
        StartupViewModel::class.java -> StartupViewModel(component.authRepositoryProvider.get())
        LoginViewModel::class.java -> LoginViewModel(component.authRepositoryProvider.get())
        // The player takes the application context directly from the component, not through a
        // provider.
        PlayerViewModel::class.java -> PlayerViewModel(
            component.context,
            component.streamRepositoryProvider.get(),
            component.mediaRepositoryProvider.get(),
            component.watchHistoryRepositoryProvider.get(),
            component.traktRepositoryProvider.get(),
            component.remoteSyncManagerProvider.get(),
            component.cloudSyncRepositoryProvider.get(),
            component.launcherContinueWatchingRepositoryProvider.get(),
            component.profileManagerProvider.get()
        )
        // Unlike the other branches, this one passes the providers themselves to
        // SearchViewModel_Factory.create and calls get() on the result to obtain the ViewModel.
        SearchViewModel::class.java -> SearchViewModel_Factory.create(
            component.mediaRepositoryProvider, component.traktRepositoryProvider,
            component.recentSearchRepositoryProvider, component.kidsContentFilterProvider
        ).get()
        // The watchlist reads from the watchlist, media, catalog and home server repositories.
        WatchlistViewModel::class.java -> WatchlistViewModel(
            component.watchlistRepositoryProvider.get(),
            component.mediaRepositoryProvider.get(),
            component.catalogRepositoryProvider.get(),
            component.homeServerRepositoryProvider.get()
        )
        // Built separately from WatchlistViewModel because the Watchlist route asks for both in
        // the same entry.
        ReleaseCalendarViewModel::class.java -> ReleaseCalendarViewModel(component.releaseCalendarRepositoryProvider.get())
        // Live TV reads IPTV data and sports metadata.
        TvViewModel::class.java -> TvViewModel(component.iptvRepositoryProvider.get(), component.sportsMetadataRepositoryProvider.get())
        // Home has the widest dependency set, covering continue-watching, sync, updates, kids
        // filtering and the watchlist. A Category page reuses this same instance when Home is on
        // the back stack.
        HomeViewModel::class.java -> HomeViewModel(
            component.context, component.mediaRepositoryProvider.get(), component.catalogRepositoryProvider.get(),
            component.profileManagerProvider.get(), component.iptvRepositoryProvider.get(),
            component.watchHistoryRepositoryProvider.get(), component.traktSyncServiceProvider.get(),
            component.cloudSyncRepositoryProvider.get(), component.personalListsRepositoryProvider.get(),
            component.tmdbPriorityDispatcherProvider.get(), component.updateStatusManagerProvider.get(),
            component.updatePreferencesProvider.get(), component.traktRepositoryProvider.get(),
            component.syncProviderStoreProvider.get(), component.kidsContentFilterProvider.get(),
            component.watchlistRepositoryProvider.get()
        )
        // Settings takes every account, sync, addon and update dependency the settings pages
        // change.
        SettingsViewModel::class.java -> SettingsViewModel(
            component.context, component.streamRepositoryProvider.get(), component.catalogRepositoryProvider.get(),
            component.profileManagerProvider.get(), component.traktRepositoryProvider.get(), component.traktSyncServiceProvider.get(),
            component.syncProviderStoreProvider.get(), component.simklAuthManagerProvider.get(), component.mdbListRepositoryProvider.get(),
            component.launcherContinueWatchingRepositoryProvider.get(), component.iptvRepositoryProvider.get(),
            component.homeServerRepositoryProvider.get(), component.authRepositoryProvider.get(), component.cloudSyncRepositoryProvider.get(),
            component.updateStatusManagerProvider.get()
        )
        // Plugins are a separate ViewModel that the Settings route requests beside
        // SettingsViewModel.
        PluginViewModel::class.java -> PluginViewModel(
            component.pluginDataStoreProvider.get(),
            component.externalExtensionLoaderProvider.get(),
            component.externalExtensionRunnerProvider.get()
        )
        // Collection pages need only media and catalog lookups.
        CollectionDetailsViewModel::class.java -> CollectionDetailsViewModel(
            component.mediaRepositoryProvider.get(), component.catalogRepositoryProvider.get()
        )
        // Details is the only ViewModel here that gets the Telegram repository. Any ViewModel
        // asked for through viewModel(factory = factory) must have a branch in this when, or the
        // else below throws IllegalArgumentException.
        DetailsViewModel::class.java -> DetailsViewModel(
            component.context, component.mediaRepositoryProvider.get(), component.traktRepositoryProvider.get(),
            component.watchlistRepositoryProvider.get(), component.watchHistoryRepositoryProvider.get(),
            component.personalListsRepositoryProvider.get(), component.kidsContentFilterProvider.get(),
            component.networkMonitorProvider.get(), component.streamRepositoryProvider.get(),
            component.telegramRepositoryProvider.get(), component.remoteSyncManagerProvider.get()
        )
        else -> throw IllegalArgumentException("no factory for $modelClass")
    } as T
}

/**
 * The navigation graph. It starts on profile selection (or the cloud login before it); picking a
 * profile replaces it with the home screen. Destinations whose screens are not in the build yet show their name.
 */
@Composable
fun AppNavigation(
    navController: NavHostController,
    factory: AppViewModelFactory,
    startDestination: String,
    onProfileActivated: (Profile) -> Unit,
    onSwitchProfile: (id: Int) -> Unit,
    onLiveTvFullscreenChanged: (Boolean) -> Unit = {}
) {
    // startDestination must be one of the routes registered below, such as Login or
    // ProfileSelection.
    NavHost(navController = navController, startDestination = startDestination) {
        // After login, the Login entry is popped inclusively, so Back from profile selection does
        // not return to the login form.
        composable(Screen.Login.route) {
            LoginScreen(viewModel = viewModel(factory = factory)) {
                // launchSingleTop stops a repeated success callback from stacking a second profile
                // selection page.
                navController.navigate(Screen.ProfileSelection.route) {
                    popUpTo(Screen.Login.route) { inclusive = true }
                    launchSingleTop = true
                }
            }
        }
        // onProfileActivated runs before navigating, so the chosen profile is handed to the caller
        // before Home is composed.
        composable(Screen.ProfileSelection.route) {
            ProfileSelectionScreen(viewModel = viewModel(factory = factory)) { profile ->
                onProfileActivated(profile)
                // Profile selection is removed from the stack, so Back on Home does not reopen it.
                navController.navigate(Screen.Home.route) {
                    popUpTo(Screen.ProfileSelection.route) { inclusive = true }
                    launchSingleTop = true
                }
            }
        }
        // Home is the root that navigateMain pops back to and saves state under.
        composable(Screen.Home.route) {
            // This is cast to ComponentActivity only for onExitApp. In any other context, exit
            // does nothing.
            val activity = LocalContext.current
            // The scope belongs to this destination's composition, so a pending resume lookup is
            // cancelled if Home leaves composition before it navigates.
            val scope = rememberCoroutineScope()
            // The switch-profile callbacks pass 0, 1 or 2 depending on the route. The number goes
            // unchanged to the caller's onSwitchProfile.
            HomeScreen(
                viewModel = viewModel(factory = factory),
                hasProfile = true,
                onNavigateToDetails = { type, id, season, episode -> navController.navigate(Screen.Details.createRoute(type, id, season, episode)) },
                onNavigateToSearch = { navController.navigate(Screen.Search.route) },
                onNavigateToWatchlist = { navController.navigate(Screen.Watchlist.route) },
                onNavigateToTv = { categoryId, streamId -> navController.navigate(Screen.Tv.createRoute(categoryId, streamId)) },
                onNavigateToSettings = { navController.navigate(Screen.Settings.createRoute()) },
                onNavigateToCategory = { navController.navigate(Screen.Category.createRoute(it)) },
                onNavigateToCollection = { navController.navigate(Screen.Collection.createRoute(it)) },
                onNavigateToPlayer = { item ->
                    // A series starts where its details page's Play does: its next episode, its resume, else S1 E1.
                    scope.launch(Dispatchers.Main) {
                        // Movies get null, and for TV the first source that gives a value wins.
                        // Example: no nextEpisode, and a resume entry at season 2 episode 5, gives
                        // the route player/tv/42?season=2&episode=5. A resume entry without a
                        // season is skipped, which leaves (1, 1).
                        val episode = if (item.mediaType != MediaType.TV) null else item.nextEpisode?.let { it.seasonNumber to it.episodeNumber }
                            ?: factory.component.watchHistoryRepositoryProvider.get().resumeEntry(MediaType.TV, item.id)?.takeIf { it.season != null }?.let { it.season to it.episode }
                            ?: (1 to 1)
                        // MediaType names are lowercased, so TV becomes "tv", the form the Player
                        // route compares against.
                        navController.navigate(Screen.Player.createRoute(item.mediaType.name.lowercase(), item.id, episode?.first, episode?.second))
                    }
                },
                onSwitchProfile = { onSwitchProfile(0) },
                // The activity's Back handling asks whether to exit.
                onExitApp = { (activity as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed() },
            )
        }
        // Home is reached through navigateMain so its saved state comes back. The other main
        // screens use launchSingleTop, so a screen already on top is not pushed again.
        composable(Screen.Search.route) {
            SearchScreen(
                viewModel = viewModel(factory = factory),
                onNavigateToDetails = { type, id -> navController.navigate(Screen.Details.createRoute(type, id)) },
                onNavigateToHome = { navController.navigateMain(Screen.Home.route) },
                onNavigateToWatchlist = { navController.navigate(Screen.Watchlist.route) { launchSingleTop = true } },
                onNavigateToTv = { navController.navigate(Screen.Tv.createRoute()) { launchSingleTop = true } },
                onNavigateToSettings = { navController.navigate(Screen.Settings.createRoute()) { launchSingleTop = true } },
                onSwitchProfile = { onSwitchProfile(1) },
                onBack = { navController.popBackStack() },
            )
        }
        // The active profile starts as null until the flow emits. remember keeps the same flow
        // across recompositions, so it is not fetched from the repository again.
        composable(Screen.Watchlist.route) {
            val profile by remember { factory.component.profileRepositoryProvider.get().activeProfile }.collectAsState(null)
            // Both ViewModels come from this entry's store and are told apart by class, so the
            // list and the calendar each get their own instance.
            WatchlistScreen(
                viewModel = viewModel(factory = factory),
                calendarViewModel = viewModel(factory = factory),
                currentProfile = profile,
                onNavigateToDetails = { type, id -> navController.navigate(Screen.Details.createRoute(type, id)) },
                onNavigateToHome = { navController.navigateMain(Screen.Home.route) },
                onNavigateToSearch = { navController.navigateMain(Screen.Search.route) },
                onNavigateToTv = { navController.navigateMain(Screen.Tv.BASE) },
                onNavigateToSettings = { section -> navController.navigate(Screen.Settings.createRoute(section)) },
                onSwitchProfile = { onSwitchProfile(2) }
            )
        }
        // Both arguments are optional. Screen.Tv.createRoute() with none returns the bare "tv",
        // which still matches this pattern.
        composable(
            Screen.Tv.route,
            arguments = listOf(optionalString("categoryId"), optionalString("streamId"))
        ) { entry ->
            val component = (LocalContext.current.applicationContext as Hilt_ZenvariaApplication).generatedComponent() as SingletonCImpl
            // As on the Watchlist route, the profile is null until the flow first emits.
            val profile by remember { component.profileRepositoryProvider.get().activeProfile }.collectAsState(null)
            // A missing category or stream id reaches the screen as null, and the screen then
            // opens without a preselection.
            LiveTvScreen(
                viewModel = viewModel(factory = factory),
                playbackConnections = component.iptvPlaybackConnectionsProvider.get(),
                iptvHttpClient = component.iptvHttpClientProvider.get(),
                onBack = { navController.popBackStack() },
                onFullscreenChanged = onLiveTvFullscreenChanged,
                initialCategoryId = entry.arguments?.getString("categoryId"),
                initialStreamId = entry.arguments?.getString("streamId"),
                currentProfile = profile,
            )
        }
        // installAddonUrl and installPackUrl are what navigateMain looks for when it decides which
        // entries to drop.
        composable(
            Screen.Settings.route,
            arguments = listOf(optionalString("initialSection"), optionalString("installAddonUrl"), optionalString("installPackUrl"))
        ) { entry ->
            val args = entry.arguments
            // The Settings and plugin ViewModels live in the same entry store and are told apart
            // by class.
            SettingsScreen(
                viewModel = viewModel(factory = factory),
                pluginViewModel = viewModel(factory = factory),
                initialSection = args?.getString("initialSection"),
                installAddonUrl = args?.getString("installAddonUrl"),
                installPackUrl = args?.getString("installPackUrl"),
                goBack = { navController.popBackStack() },
                onNavigateToTelegramSettings = { navController.navigate(Screen.TelegramSettings.route) },
                onSwitchProfile = { onSwitchProfile(0) },
                onNavigateToSearch = { navController.navigate(Screen.Search.route) },
                onNavigateToHome = { navController.navigate(Screen.Home.route) { popUpTo(Screen.Home.route) { inclusive = true } } },
                onNavigateToTv = { navController.navigate(Screen.Tv.createRoute()) },
                onNavigateToWatchlist = { navController.navigate(Screen.Watchlist.route) }
            )
        }
        // mediaId is a required integer in the path, while season and episode are optional strings
        // parsed below.
        composable(
            Screen.Details.route,
            arguments = listOf(
                navArgument("mediaType") { type = NavType.StringType },
                navArgument("mediaId") { type = NavType.IntType },
                optionalString("season"),
                optionalString("episode")
            )
        ) { entry ->
            val args = entry.arguments
            // Only the exact lowercase "tv" selects TV here, and any other value opens as a movie.
            // The Player route compares case-insensitively.
            val mediaType = if (args?.getString("mediaType") == "tv") MediaType.TV else MediaType.MOVIE
            // A missing id falls back to 0.
            val mediaId = args?.getInt("mediaId") ?: 0
            // A season or episode string that is not a number becomes null. The ViewModel key
            // combines type and id, so within this entry's store a ViewModel is reused only for
            // the same title.
            DetailsScreen(
                mediaType = mediaType,
                mediaId = mediaId,
                initialSeason = args?.getString("season")?.toIntOrNull(),
                initialEpisode = args?.getString("episode")?.toIntOrNull(),
                viewModel = viewModel(key = "details_${mediaType}_$mediaId", factory = factory),
                // A details page opened by a link has nothing beneath it: Back then goes home.
                onBack = { if (!navController.popBackStack()) navController.navigate(Screen.Home.route) },
                onPlay = { type, id, season, episode ->
                    navController.navigate(Screen.Player.createRoute(type.name.lowercase(), id, season, episode))
                },
                onNavigateToDetails = { type, id -> navController.navigate(Screen.Details.createRoute(type, id)) },
                onNavigateToSearch = { navController.navigate(Screen.Search.route) },
                onNavigateToHome = { navController.navigate(Screen.Home.route) { popUpTo(Screen.Home.route) { inclusive = true } } },
                onNavigateToWatchlist = { navController.navigate(Screen.Watchlist.route) },
                onNavigateToTv = { navController.navigate(Screen.Tv.createRoute()) },
                onNavigateToSettings = { navController.navigate(Screen.Settings.createRoute()) },
                onSwitchProfile = { onSwitchProfile(0) }
            )
        }
        // categoryId is decoded by navigation from the Uri-encoded path segment that
        // Category.createRoute builds.
        composable(Screen.Category.route, arguments = listOf(navArgument("categoryId") { type = NavType.StringType })) { entry ->
            // The page shares the home screen's ViewModel, so its rows and pages are not loaded twice.
            val owner = remember(entry) { runCatching { navController.getBackStackEntry(Screen.Home.route) }.getOrDefault(entry) }
            // getBackStackEntry throws when Home is not on the stack. runCatching then falls back
            // to this entry, and the page gets its own HomeViewModel instead of sharing Home's.
            CategoryViewAllScreen(
                viewModel = viewModel(viewModelStoreOwner = owner, factory = factory),
                categoryId = entry.arguments?.getString("categoryId").orEmpty(),
                onNavigateToDetails = { type, id -> navController.navigate(Screen.Details.createRoute(type, id)) },
            )
        }
        // The profile is collected here, and everything else is delegated to
        // releaseCalendarRouteContent.
        composable(Screen.ReleaseCalendar.route) { entry ->
            val profile by remember { factory.component.profileRepositoryProvider.get().activeProfile }.collectAsState(null)
            // The calendar ViewModel is scoped to this entry, so leaving the route disposes the
            // effect and cancels its load.
            releaseCalendarRouteContent(
                viewModel = viewModel(factory = factory),
                profile = profile,
                navController = navController,
                onNavigateToHome = { navController.navigateMain(Screen.Home.route) },
                onNavigate = { route -> navController.navigate(route) },
                onSwitchProfile = { onSwitchProfile(2) },
                scope = this,
                entry = entry
            )
        }
        // No argument list is given, so collectionId is read as a string, and an absent one
        // becomes "".
        composable(Screen.Collection.route) { entry ->
            val collectionId = entry.arguments?.getString("collectionId").orEmpty()
            // Keying on the id gives each collection its own ViewModel within this entry's store.
            CollectionDetailsScreen(
                collectionId = collectionId,
                viewModel = viewModel(key = "collection_$collectionId", factory = factory),
                onOpenItem = { item -> navController.navigate(Screen.Details.createRoute(item.mediaType, item.id)) }
            )
        }
        // The Telegram settings page takes its repository directly instead of a ViewModel, and
        // pops itself when done.
        composable(Screen.TelegramSettings.route) {
            TelegramSettingsScreen(factory.component.telegramRepositoryProvider.get()) { navController.popBackStack() }
        }
        // Only mediaType and mediaId are required. Stream, addon, source name and binge group are
        // optional preferences carried in the query.
        composable(
            Screen.Player.route,
            arguments = listOf(
                navArgument("mediaType") { type = NavType.StringType },
                navArgument("mediaId") { type = NavType.IntType },
                optionalString("season"), optionalString("episode"), optionalString("streamUrl"),
                optionalString("addonId"), optionalString("sourceName"), optionalString("bingeGroup")
            )
        ) { entry ->
            val args = entry.arguments
            // Unlike the Details route, "TV" or "Tv" also select TV here, so anything the Player
            // route builds parses back.
            val mediaType = if (args?.getString("mediaType").equals("tv", ignoreCase = true)) MediaType.TV else MediaType.MOVIE
            // A missing id falls back to 0.
            val mediaId = args?.getInt("mediaId") ?: 0
            // Unparseable or absent season and episode values become null, which the player gets
            // for a movie.
            val season = args?.getString("season")?.toIntOrNull()
            val episode = args?.getString("episode")?.toIntOrNull()
            // The same season and episode fill both the plain and the TMDB fields. No Kitsu id,
            // IMDb id or start position is passed from a route.
            PlayerScreen(
                PlayerScreenArgs(
                    mediaType = mediaType, mediaId = mediaId, seasonNumber = season, episodeNumber = episode,
                    tmdbSeasonNumber = season, tmdbEpisodeNumber = episode, kitsuId = null, kitsuEpisodeNumber = null,
                    imdbId = null, streamUrl = args?.getString("streamUrl"), preferredAddonId = args?.getString("addonId"),
                    preferredSourceName = args?.getString("sourceName"), preferredBingeGroup = args?.getString("bingeGroup"), startPositionMs = null,
                    isLiveStream = false,
                    onBack = { navController.popBackStack() },
                    onPlayNext = { next, addonId, sourceName, bingeGroup ->
                        navController.navigate(Screen.Player.createRoute("tv", mediaId, next.tmdbSeason, next.tmdbEpisode, null, addonId, sourceName, bingeGroup)) {
                            // The next episode replaces the current player rather than stacking on
                            // it, so Back after several episodes returns to the page that opened
                            // the first one. The addon, source and binge group carry over, and
                            // streamUrl is left null.
                            popUpTo(Screen.Player.route) { inclusive = true }
                        }
                    }
                ),
                viewModel(key = entry.id, factory = factory)
            )
        }
    }
}

/**
 * Opens a main screen, as the bottom bar and the top strips do. A Settings page that an install
 * link opened, and what was opened over it, are left first: pushed over Home, they would else be
 * saved as Home's own back stack and come back, with the install dialog, in Home's place.
 */
fun NavHostController.navigateMain(route: String) {
    // An entry counts as link-opened when either install argument is non-null.
    val linkOpened = { entry: NavBackStackEntry -> entry.arguments?.run { getString("installAddonUrl") ?: getString("installPackUrl") } != null }
    // Entries are popped from the top until no link-opened entry remains. The loop stops early
    // when popBackStack returns false because nothing more can be popped. Example: [Home,
    // Settings(installAddonUrl=x), Details] pops Details, then Settings, and leaves [Home].
    while (currentBackStack.value.any(linkOpened) && popBackStack()) continue
    // Entries above Home are popped with saveState, and restoreState brings back what was saved
    // for this route, such as the scroll and focus of a main screen visited before.
    navigate(route) {
        popUpTo(Screen.Home.route) { saveState = true }
        // launchSingleTop stops a tap on the current main screen from stacking a duplicate.
        launchSingleTop = true
        restoreState = true
    }
}

/** Loads the releases while the calendar is shown. */
fun releaseCalendarEffect(viewModel: ReleaseCalendarViewModel, scope: DisposableEffectScope): DisposableEffectResult {
    // The load starts when the effect enters composition, and cancelLoad stops it when the
    // calendar leaves.
    viewModel.load()
    return scope.onDispose { viewModel.cancelLoad() }
}

/** The release calendar route: a header (back, profile switch) over the calendar; a release opens its details. */
@Composable
fun releaseCalendarRouteContent(
    viewModel: ReleaseCalendarViewModel,
    profile: Profile?,
    navController: NavHostController,
    onNavigateToHome: () -> Unit,
    onNavigate: (String) -> Unit,
    onSwitchProfile: () -> Unit,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    // The effect is keyed on the ViewModel, so a new instance first disposes the old one's load
    // and then starts its own.
    DisposableEffect(viewModel) { releaseCalendarEffect(viewModel, this) }
    // The layout is a black page with the header row above the calendar pane.
    Column(Modifier.fillMaxSize().background(Color.Black)) {
        Row(Modifier.padding(horizontal = 24.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // When nothing is beneath the calendar, so popBackStack returns false, Back falls
            // through to Home.
            OledControl("‹") { if (!navController.popBackStack()) onNavigateToHome() }
            Text("Release calendar", color = TextPrimary, modifier = Modifier.padding(horizontal = 12.dp))
            // The profile chip is hidden while the profile is still null, which includes before
            // the flow first emits.
            if (profile != null) OledControl(profile.name, onClick = onSwitchProfile)
        }
        // The pane reports a type and id, and the route turns them into a details route through
        // onNavigate.
        LibraryCalendarPane(viewModel, onOpenDetails = { type, id -> onNavigate(Screen.Details.createRoute(type, id)) })
    }
}

/**
 * The argument is nullable with a null default, so a route built without it still matches, and
 * getString returns null for it.
 */
private fun optionalString(name: String) = navArgument(name) {
    type = NavType.StringType
    nullable = true
    defaultValue = null
}

/** A destination whose screen is not in the build: its name (and arguments). */
@Composable
private fun PendingScreen(name: String, onSwitchProfile: (() -> Unit)? = null, detail: String = "") {
    // The placeholder is centered on a black page.
    Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(name, color = TextPrimary)
            // The detail line is shown only when it is non-empty.
            if (detail.isNotEmpty()) Text(detail, color = TextSecondary)
            // The switch-profile text is shown and clickable only when a callback is given.
            if (onSwitchProfile != null) {
                Text(
                    stringResource(R.string.nav_switch_profile), color = TextSecondary,
                    modifier = Modifier.clickable(onClick = onSwitchProfile).padding(12.dp)
                )
            }
        }
    }
}
