package com.zenvaria.tv

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.IntOffset
import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.navigation.AppNavigation
import com.zenvaria.tv.navigation.AppViewModelFactory
import com.zenvaria.tv.ui.startup.StartupViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import com.zenvaria.tv.navigation.PartnerOpenRequest
import com.zenvaria.tv.navigation.PartnerOpenTarget
import com.zenvaria.tv.navigation.PendingPartnerOpenLink
import com.zenvaria.tv.navigation.Screen
import com.zenvaria.tv.navigation.mainBottomBarItems
import com.zenvaria.tv.navigation.navigateMain
import com.zenvaria.tv.ui.components.AppBottomBar
import com.zenvaria.tv.ui.components.BottomBarHeight
import com.zenvaria.tv.ui.components.LocalBottomBarHeight
import com.zenvaria.tv.util.LocalDeviceType
import com.zenvaria.tv.util.deviceTypeOf
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.ui.components.ExitDialog
import com.zenvaria.tv.util.Constants
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import androidx.datastore.preferences.core.stringPreferencesKey
import com.zenvaria.tv.util.getSettingsDataStore
import kotlinx.coroutines.flow.map
import com.zenvaria.tv.ui.skin.LocalAccentColorOverride

/**
 * The app's main activity. It keeps the links it was opened with (a launcher "continue watching"
 * request, an addon or catalog-pack install URL, a partner's open request) until the root
 * composable [ZenvariaApp] can open them.
 */
class MainActivity : ComponentActivity() {
    private val pendingLinks = PendingLinks()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pendingLinks.read(intent)
        val component = (application as Hilt_ZenvariaApplication).generatedComponent()
            as DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
        setContent { ZenvariaApp(component, pendingLinks) }
        val content = window.decorView
        content.viewTreeObserver.addOnPreDrawListener(FirstDrawListener(content) { reportFullyDrawn() })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        pendingLinks.read(intent)
    }
}

/**
 * The links waiting for navigation. Read from the intent's URI:
 * `zenvaria://continue-watching/…` (see LauncherContinueWatchingRequest),
 * `zenvaria://install-addon?url=…`, `zenvaria://install-pack?url=…` and
 * `zenvaria://open/{movie|tv}/{tmdbId}?season=&episode=` (or `?imdb=tt…` in place of the id).
 */
class PendingLinks {
    val launcherRequest = mutableStateOf<com.zenvaria.tv.data.repository.LauncherContinueWatchingRequest?>(null)
    val installAddonUrl = mutableStateOf<String?>(null)
    val installPackUrl = mutableStateOf<String?>(null)
    val partnerLink = mutableStateOf<PendingPartnerOpenLink?>(null)

    fun read(intent: Intent?) {
        val uri = intent?.data ?: return
        com.zenvaria.tv.data.repository.LauncherContinueWatchingRequest.fromUri(uri)?.let {
            launcherRequest.value = it
            return
        }
        if (uri.scheme != LINK_SCHEME) return
        when (uri.host) {
            "install-addon" -> installAddonUrl.value = uri.getQueryParameter("url")
            "install-pack" -> installPackUrl.value = uri.getQueryParameter("url")
            "open" -> partnerRequest(uri)?.let { partnerLink.value = PendingPartnerOpenLink(it) }
        }
    }

    private fun partnerRequest(uri: Uri): PartnerOpenRequest? {
        val type = uri.pathSegments.getOrNull(0)?.takeIf { it == "movie" || it == "tv" } ?: return null
        val tmdbId = uri.pathSegments.getOrNull(1)?.toIntOrNull()
        val imdbId = uri.getQueryParameter("imdb")
        if (tmdbId == null && imdbId == null) return null
        return PartnerOpenRequest(
            type, tmdbId, imdbId,
            uri.getQueryParameter("season")?.toIntOrNull(), uri.getQueryParameter("episode")?.toIntOrNull()
        )
    }

    private companion object {
        const val LINK_SCHEME = "zenvaria"
    }
}

/** Whether the active profile has been read yet, and which one it is. */
sealed class ActiveProfileLoadState {
    data object Loading : ActiveProfileLoadState()
    data class Loaded(val profile: Profile) : ActiveProfileLoadState()
}

/** The colours of Settings' accent colour choices. */
private val ACCENT_COLORS = mapOf(
    "Red" to Color(0xFFE53935), "Blue" to Color(0xFF1E88E5), "Green" to Color(0xFF43A047),
    "Purple" to Color(0xFF8E24AA), "Orange" to Color(0xFFFB8C00)
)

/**
 * The root composable: the navigation graph, the bottom bar of the main screens (which slides
 * away on other screens) and the exit dialog that BACK opens on a main screen.
 */
@Composable
fun ZenvariaApp(
    component: DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl,
    pendingLinks: PendingLinks
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val navController = rememberNavController()
    val scope = rememberCoroutineScope()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val route = backStackEntry?.destination?.route?.substringBefore('?')
    val mainRoutes = remember { mainBottomBarItems.map { it.route }.toSet() }
    // Live TV in fullscreen hides the bar (LiveTvScreen reports it) though "tv" is a main route.
    val liveTvFullscreen = remember { mutableStateOf(false) }
    val showBottomBar = route in mainRoutes && !(route == Screen.Tv.BASE && liveTvFullscreen.value)
    // The bar is a phone's navigation (a TV's main screens have their own top menu); screens keep clear of its height.
    val deviceType = deviceTypeOf(LocalConfiguration.current)
    val touchDevice = deviceType.isTouchDevice
    val bottomBarHeight = if (touchDevice && showBottomBar) BottomBarHeight else 0.dp
    val currentMainRoute = remember { mutableStateOf<String?>(null) }
    val mainScreenBottomBarOffsets = remember { mutableMapOf<String, Float>() }
    val bottomBarOffsetState = remember { mutableFloatStateOf(0f) }
    val bottomBarHeightPx = remember { mutableStateOf(0) }
    val hiddenOffsetState = remember { mutableFloatStateOf(0f) }
    val showExitDialog = remember { mutableStateOf(false) }
    val exitDialogShown = remember { mutableStateOf(false) }
    val factory = remember(component) { AppViewModelFactory(component) }
    val startupViewModel: StartupViewModel = viewModel(factory = factory)
    val profileRepository = component.profileRepositoryProvider.get()
    val activeProfile by profileRepository.activeProfile.collectAsLoadState()
    // Links open only once a profile is active (still stored from before, or just picked), so
    // they land in that profile's data.
    val canOpenPendingLink = route != null && activeProfile is ActiveProfileLoadState.Loaded
    // The accent colour chosen in settings (accent_color); none stored keeps each screen's own.
    val accentColor by remember { context.getSettingsDataStore().data.map { ACCENT_COLORS[it[stringPreferencesKey("accent_color")]] } }.collectAsState(null)

    LaunchedEffect(route) {
        if (route != null && route in mainRoutes && currentMainRoute.value != route) {
            onValueChanged(currentMainRoute.value, mainScreenBottomBarOffsets, currentMainRoute, bottomBarOffsetState, route)
        }
    }
    LaunchedEffect(showBottomBar, bottomBarHeightPx.value) {
        val target = if (showBottomBar) 0f else hiddenOffsetState.floatValue
        animateBottomBarOffset(target, 250, bottomBarOffsetState, showBottomBar, currentMainRoute.value, mainScreenBottomBarOffsets)
    }

    LaunchedEffect(pendingLinks.launcherRequest.value, canOpenPendingLink) {
        openPendingLauncherRequest(pendingLinks.launcherRequest.value, canOpenPendingLink, navController) {
            pendingLinks.launcherRequest.value = null
        }
    }
    LaunchedEffect(pendingLinks.installAddonUrl.value, canOpenPendingLink) {
        openPendingInstallAddonUrl(pendingLinks.installAddonUrl.value, canOpenPendingLink, navController) {
            pendingLinks.installAddonUrl.value = null
        }
    }
    LaunchedEffect(pendingLinks.installPackUrl.value, canOpenPendingLink) {
        openPendingInstallPackUrl(pendingLinks.installPackUrl.value, canOpenPendingLink, navController) {
            pendingLinks.installPackUrl.value = null
        }
    }
    LaunchedEffect(pendingLinks.partnerLink.value, canOpenPendingLink) {
        val link = pendingLinks.partnerLink.value ?: return@LaunchedEffect
        if (!canOpenPendingLink) return@LaunchedEffect
        val target = resolvePartnerOpenTarget({ request -> resolvePartnerOpenLink(component, request) }, link)
        openPartnerLink(link) { pendingLinks.partnerLink.value = null }
        if (target != null) navController.openPartnerTarget(target)
    }

    BackHandler(enabled = showBottomBar && !showExitDialog.value) { showExitDialog.value = true }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        val startRoute = startupViewModel.startRoute.collectAsState().value
        if (startRoute != null) CompositionLocalProvider(LocalDeviceType provides deviceType, LocalBottomBarHeight provides bottomBarHeight, LocalAccentColorOverride provides accentColor) { AppNavigation(
            navController = navController,
            factory = factory,
            startDestination = startRoute,
            onProfileActivated = { profile -> updateProfileContext(true, profile) },
            onSwitchProfile = { id -> scope.launch { navController.switchProfile(component, id) } },
            onLiveTvFullscreenChanged = { liveTvFullscreen.value = it }
        ) }
        if (touchDevice && (showBottomBar || bottomBarOffsetState.floatValue < hiddenOffsetState.floatValue)) {
            AppBottomBar(
                items = mainBottomBarItems,
                currentRoute = route,
                onNavigate = { target -> navController.navigateMain(target) },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .onSizeChanged { size -> onWindowSizeChanged(density, bottomBarHeightPx, hiddenOffsetState, size) }
                    .offset { IntOffset(0, bottomBarOffsetState.floatValue.toInt()) }
            )
        }
        if (showExitDialog.value) {
            ExitDialog(
                onConfirm = { (context as? ComponentActivity)?.finish() },
                onDismiss = { dismissExitDialog(showExitDialog, exitDialogShown) }
            )
        }
    }
}

@Composable
private fun kotlinx.coroutines.flow.Flow<Profile?>.collectAsLoadState(): androidx.compose.runtime.State<ActiveProfileLoadState> {
    val flow = remember(this) {
        kotlinx.coroutines.flow.flow<ActiveProfileLoadState> {
            val loaded = ActiveProfileLoadCollector<Profile>(this)
            this@collectAsLoadState.collect { if (it == null) emit(ActiveProfileLoadState.Loading) else loaded.emit(it) }
        }
    }
    return androidx.compose.runtime.produceState<ActiveProfileLoadState>(ActiveProfileLoadState.Loading, flow) {
        flow.collect { value = it }
    }
}

/** Partner requests with a TMDB id open directly; an IMDb id is looked up on TMDB first. */
private suspend fun resolvePartnerOpenLink(
    component: DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl,
    request: PartnerOpenRequest
): PartnerOpenTarget? {
    val id = request.tmdbId ?: request.imdbId?.let { imdbId ->
        val found = try {
            component.tmdbApiProvider.get().findByExternalId(imdbId, Constants.TMDB_API_KEY, "imdb_id")
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        } ?: return null
        (if (request.mediaType == "tv") found.tvResults else found.movieResults).firstOrNull()?.id
    } ?: return null
    return PartnerOpenTarget(request.mediaType, id, request.season, request.episode)
}

/**
 * "Switch profile" on a main screen: the profile's caches are cleared and no profile is active
 * until one is picked again; profile selection opens with the back stack cleared. [id] picks the
 * screen's navigation options in LambdaDispatcher.
 */
@Suppress("UNCHECKED_CAST")
private suspend fun NavController.switchProfile(
    component: DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl,
    id: Int
) {
    clearProfileCaches(
        component.traktRepositoryProvider.get(), component.watchHistoryRepositoryProvider.get(),
        component.watchlistRepositoryProvider.get(), component.iptvRepositoryProvider.get(),
        component.profileManagerProvider.get(), component.profileRepositoryProvider.get()
    )
    navigate(Screen.ProfileSelection.route, LambdaDispatcher(id.toByte()) as NavOptionsBuilder.() -> Unit)
}

private fun NavController.openPartnerTarget(target: PartnerOpenTarget) {
    navigate(Screen.Details.createRoute(target.mediaType, target.mediaId, target.season, target.episode)) {
        popUpTo(Screen.ProfileSelection.route) { inclusive = true }
        launchSingleTop = true
    }
}

/** A profile became active: the panel replays what it keeps for that profile. */
fun updateProfileContext(isActivated: Boolean?, profile: Profile): Any {
    if (isActivated == true) {
        PanelLoginActivity.onProfileActivated(ZenvariaApplication.instance, profile.id)
    }
    return Unit
}

/** The partner link has been handled; [onConsume] drops it from the pending links. */
fun openPartnerLink(link: PendingPartnerOpenLink, onConsume: (PendingPartnerOpenLink) -> Unit): Any {
    onConsume(link)
    return Unit
}

/** The bottom bar was measured: its height is how far it slides to hide. */
fun onWindowSizeChanged(density: Density, bottomBarHeightPx: MutableState<Int>, hiddenOffsetState: MutableFloatState, size: IntSize): Any {
    bottomBarHeightPx.value = size.height
    // Keep the bar fully out of sight on screens without it, even if its height grew.
    hiddenOffsetState.floatValue = size.height + with(density) { BAR_SHADOW.toPx() }
    return Unit
}

/**
 * The main route changed from [previousRoute] to [route]: the bar returns to the offset that
 * route had, so each main screen keeps its own bar position.
 */
fun onValueChanged(
    previousRoute: String?,
    mainScreenBottomBarOffsets: MutableMap<String, Float>,
    currentMainRoute: MutableState<String?>,
    bottomBarOffsetState: MutableFloatState,
    route: String
): Any {
    if (previousRoute != null) mainScreenBottomBarOffsets[previousRoute] = bottomBarOffsetState.floatValue
    currentMainRoute.value = route
    bottomBarOffsetState.floatValue = mainScreenBottomBarOffsets[route] ?: 0f
    return Unit
}

/** "Stay" in the exit dialog: it closes, and focus may return to the screen. */
fun dismissExitDialog(showExitDialog: MutableState<Boolean>, exitDialogShown: MutableState<Boolean>): Any {
    showExitDialog.value = false
    exitDialogShown.value = false
    return Unit
}

private val BAR_SHADOW = androidx.compose.ui.unit.Dp(8f)

private suspend fun animateBottomBarOffset(
    target: Float,
    durationMs: Int,
    bottomBarOffsetState: MutableFloatState,
    showBottomBar: Boolean,
    currentMainRoute: String?,
    mainScreenBottomBarOffsets: MutableMap<String, Float>
) {
    // Starts from the current offset, so an interrupted animation continues without jumping.
    animate(
        initialValue = bottomBarOffsetState.floatValue,
        targetValue = target,
        animationSpec = tween(durationMillis = durationMs, easing = FastOutSlowInEasing)
    ) { value, _ ->
        bottomBarOffsetState.floatValue = value
        // Saves the offset per main route only while the bar is shown, so hidden-bar frames leave
        // the saved value alone.
        if (showBottomBar && currentMainRoute != null) {
            mainScreenBottomBarOffsets[currentMainRoute] = value
        }
    }
}

private class ActiveProfileLoadCollector<T>(
    private val downstream: FlowCollector<ActiveProfileLoadState>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Every emitted value must be a Profile; anything else throws ClassCastException.
        downstream.emit(ActiveProfileLoadState.Loaded(value as Profile))
    }
}

private class FirstDrawListener(private val content: View, private val block: () -> Unit) :
    ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        // Removed on the first call so block runs once; returning true lets this frame draw.
        content.viewTreeObserver.removeOnPreDrawListener(this)
        content.post { block() }
        return true
    }
}
