package com.zenvaria.tv.navigation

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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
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
import androidx.tv.material3.Text
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.ui.components.BottomBarItem
import com.zenvaria.tv.ui.screens.collections.CollectionDetailsScreen
import com.zenvaria.tv.ui.screens.collections.CollectionDetailsViewModel
import com.zenvaria.tv.ui.screens.details.DetailsScreen
import com.zenvaria.tv.ui.screens.details.DetailsViewModel
import com.zenvaria.tv.ui.screens.login.LoginScreen
import com.zenvaria.tv.ui.screens.login.LoginViewModel
import com.zenvaria.tv.ui.screens.profile.ProfileSelectionScreen
import com.zenvaria.tv.ui.screens.profile.ProfileViewModel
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
class AppViewModelFactory(private val component: SingletonCImpl) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        ProfileViewModel::class.java -> ProfileViewModel(
            component.profileRepositoryProvider.get(),
            component.cloudSyncRepositoryProvider.get(),
            component.authRepositoryProvider.get()
        )
        StartupViewModel::class.java -> StartupViewModel(component.authRepositoryProvider.get())
        LoginViewModel::class.java -> LoginViewModel(component.authRepositoryProvider.get())
        CollectionDetailsViewModel::class.java -> CollectionDetailsViewModel(
            component.mediaRepositoryProvider.get(), component.catalogRepositoryProvider.get()
        )
        DetailsViewModel::class.java -> DetailsViewModel(
            component.context, component.mediaRepositoryProvider.get(), component.traktRepositoryProvider.get(),
            component.watchlistRepositoryProvider.get(), component.watchHistoryRepositoryProvider.get(),
            component.personalListsRepositoryProvider.get(), component.kidsContentFilterProvider.get(),
            component.networkMonitorProvider.get()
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
    onSwitchProfile: (id: Int) -> Unit
) {
    NavHost(navController = navController, startDestination = startDestination) {
        composable(Screen.Login.route) {
            LoginScreen(viewModel = viewModel(factory = factory)) {
                navController.navigate(Screen.ProfileSelection.route) {
                    popUpTo(Screen.Login.route) { inclusive = true }
                    launchSingleTop = true
                }
            }
        }
        composable(Screen.ProfileSelection.route) {
            ProfileSelectionScreen(viewModel = viewModel(factory = factory)) { profile ->
                onProfileActivated(profile)
                navController.navigate(Screen.Home.route) {
                    popUpTo(Screen.ProfileSelection.route) { inclusive = true }
                    launchSingleTop = true
                }
            }
        }
        composable(Screen.Home.route) {
            PendingScreen(stringResource(R.string.nav_home), { onSwitchProfile(0) })
        }
        composable(Screen.Search.route) {
            PendingScreen(stringResource(R.string.nav_search), { onSwitchProfile(1) })
        }
        composable(Screen.Watchlist.route) {
            PendingScreen(stringResource(R.string.nav_watchlist), { onSwitchProfile(2) })
        }
        composable(
            Screen.Tv.route,
            arguments = listOf(optionalString("categoryId"), optionalString("streamId"))
        ) { PendingScreen(stringResource(R.string.nav_tv)) }
        composable(
            Screen.Settings.route,
            arguments = listOf(optionalString("initialSection"), optionalString("installAddonUrl"), optionalString("installPackUrl"))
        ) { entry ->
            val args = entry.arguments
            PendingScreen(
                stringResource(R.string.nav_settings),
                detail = listOfNotNull(args?.getString("initialSection"), args?.getString("installAddonUrl"), args?.getString("installPackUrl"))
                    .joinToString("\n")
            )
        }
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
            val mediaType = if (args?.getString("mediaType") == "tv") MediaType.TV else MediaType.MOVIE
            val mediaId = args?.getInt("mediaId") ?: 0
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
        composable(Screen.Category.route) { PendingScreen("Category") }
        composable(Screen.Collection.route) { entry ->
            val collectionId = entry.arguments?.getString("collectionId").orEmpty()
            CollectionDetailsScreen(
                collectionId = collectionId,
                viewModel = viewModel(key = "collection_$collectionId", factory = factory),
                onOpenItem = { item -> navController.navigate(Screen.Details.createRoute(item.mediaType, item.id)) }
            )
        }
        composable(Screen.ReleaseCalendar.route) { PendingScreen("Release calendar") }
        composable(Screen.TelegramSettings.route) { PendingScreen("Telegram") }
        composable(
            Screen.Player.route,
            arguments = listOf(
                navArgument("mediaType") { type = NavType.StringType },
                navArgument("mediaId") { type = NavType.IntType },
                optionalString("season"), optionalString("episode"), optionalString("streamUrl")
            )
        ) { PendingScreen("Player") }
    }
}

private fun optionalString(name: String) = navArgument(name) {
    type = NavType.StringType
    nullable = true
    defaultValue = null
}

/** A destination whose screen is not in the build: its name (and arguments). */
@Composable
private fun PendingScreen(name: String, onSwitchProfile: (() -> Unit)? = null, detail: String = "") {
    Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(name, color = TextPrimary)
            if (detail.isNotEmpty()) Text(detail, color = TextSecondary)
            if (onSwitchProfile != null) {
                Text(
                    stringResource(R.string.nav_switch_profile), color = TextSecondary,
                    modifier = Modifier.clickable(onClick = onSwitchProfile).padding(12.dp)
                )
            }
        }
    }
}
