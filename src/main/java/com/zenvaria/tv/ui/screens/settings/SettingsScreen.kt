/*
 * Runs the settings screen: a list of sections, the rows of the chosen section, the dialogs drawn
 * over them, and the row builders those sections use. One key handler on the root Box sees each
 * key first and moves the shared state holders: section, zone, row, action column and held IPTV
 * group. Taps write the same holders through onRow, so both input paths agree on the focused row.
 * The handler draws no dialogs itself. It raises entries of flags or fills textStates, and an
 * effect turns the lowest raised flag into the screen's single dialog, the same one a tap opens.
 * Each section's row numbering must match sectionMaxIndex and the handler.
 */
@file:JvmName("SettingsScreenKt")

package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.horizontalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.UnfoldMore
import androidx.compose.material.icons.filled.ViewAgenda
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.QualityFilterConfig
import com.zenvaria.tv.data.model.StreamSearchMode
import com.zenvaria.tv.data.model.getEffectivePackId
import com.zenvaria.tv.data.model.getEffectivePackName
import com.zenvaria.tv.data.model.isBulkDeletablePack
import com.zenvaria.tv.data.repository.sync.SyncProvider
import com.zenvaria.tv.data.repository.sync.TrackingFeature
import com.zenvaria.tv.data.repository.sync.TrackingReadMode
import unnamed.SettingsCallbackAdapter
import com.zenvaria.tv.ui.components.CardLayoutMode
import com.zenvaria.tv.ui.components.LocalBottomBarHeight
import com.zenvaria.tv.ui.components.Toast
import com.zenvaria.tv.ui.components.rememberCatalogueRowLayoutMode
import com.zenvaria.tv.ui.components.toggleCatalogueRowLayoutMode
import com.zenvaria.tv.ui.screens.home.ToastType
import com.zenvaria.tv.ui.screens.profile.DialogButton
import com.zenvaria.tv.ui.screens.profile.DialogField
import com.zenvaria.tv.ui.screens.profile.DialogPanel
import com.zenvaria.tv.ui.theme.BackgroundDark
import com.zenvaria.tv.ui.theme.Pink
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.updater.UpdateStatus
import com.zenvaria.tv.util.LocalDeviceType
import kotlinx.coroutines.launch
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.LayoutDirection
import com.zenvaria.tv.ui.components.topBarMaxIndex
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.screens.details.discord.DiscordRpcManager
import com.zenvaria.tv.ui.focus.ArvioDpadRepeatGate
import com.zenvaria.tv.ui.screens.plugin.PluginViewModel
import com.zenvaria.tv.ui.components.IptvPlaylistModal
import com.zenvaria.tv.ui.components.IptvSourceType
import com.zenvaria.tv.PanelHooks
import com.zenvaria.tv.ui.components.DragReorderState
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.data.api.StalkerApi
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** The settings sections in display order. */
internal val settingsSections: List<String> =
    tvGeneralSectionIds + listOf("stream_integrations", "stremio", "catalogs", "iptv", "home_server", "accounts", "plugins")

/** The dialogs the settings screen opens over its sections. */
private sealed class SettingsDialog {
    // options are (value, label) pairs. The row whose value equals selected is marked, and onPick
    // receives the chosen value before the dialog closes.
    data class Picker(val title: String, val options: List<Pair<String, String>>, val selected: String, val onPick: (String) -> Unit) : SettingsDialog()
    // fields holds the labels and initial holds start values by field position; a field with no
    // initial value starts empty. onConfirm gets the values in field order.
    data class Input(val title: String, val fields: List<String>, val initial: List<String>, val onConfirm: (List<String>) -> Unit) : SettingsDialog()
    // An empty text shows only the title and the buttons.
    data class Confirm(val title: String, val text: String, val onConfirm: () -> Unit) : SettingsDialog()
    // Email and password sign-in, drawn by CloudEmailPasswordDialog.
    data object CloudEmail : SettingsDialog()
}

/** One row of a preference section: a title, the current value or a switch, and what a press does. */
private data class PreferenceRow(val title: String, val value: String? = null, val checked: Boolean? = null, val onClick: () -> Unit)

/**
 * The settings screen: the section list on the left (above, on a narrow touch screen) and the focused section's rows on the right.
 * [initialSection] opens a section; [installAddonUrl] and [installPackUrl] (deep links) open the
 * addon install or catalog pack confirmation with that URL.
 */
@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    pluginViewModel: PluginViewModel,
    initialSection: String? = null,
    installAddonUrl: String? = null,
    installPackUrl: String? = null,
    goBack: () -> Unit = {},
    onNavigateToTelegramSettings: () -> Unit = {},
    onSwitchProfile: () -> Unit = {},
    onNavigateToSearch: () -> Unit = {},
    onNavigateToHome: () -> Unit = {},
    onNavigateToTv: () -> Unit = {},
    onNavigateToWatchlist: () -> Unit = {},
) {
    // The State object itself goes to the key handler, so a key press reads the state of that
    // moment, not the value from the composition that built the handler.
    val uiStateState = viewModel.uiState.collectAsState()
    val uiState by uiStateState
    val aiKeyServer by viewModel.aiKeyServerState.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isTouchDevice = LocalDeviceType.current.isTouchDevice
    // A narrow touch screen (a phone held upright) shows the sections above the rows, which get its width.
    val narrow = isTouchDevice && LocalConfiguration.current.screenWidthDp < 600
    val sections = settingsSections
    // indexOf gives -1 for a null or unknown section, which clamps to the first section.
    val sectionIndex = remember { mutableIntStateOf(sections.indexOf(initialSection).coerceAtLeast(0)) }
    val contentFocusIndex = remember { mutableIntStateOf(0) }
    // Opening with a given section puts focus on its rows; otherwise focus starts on the section
    // list.
    val activeZone = remember { mutableStateOf(if (initialSection != null) Zone.CONTENT else Zone.SECTION) }
    // One action column shared by the addon rows and the catalog rows; it is passed to the handler
    // for both, and only one of those sections shows at a time.
    val actionIndex = remember { mutableIntStateOf(0) }
    // At most one dialog at a time: opening another replaces the current one.
    var dialog by remember { mutableStateOf<SettingsDialog?>(null) }
    val showQualityFilters = remember { mutableStateOf(false) }
    val currentSection = sections[sectionIndex.intValue]

    // Keyed on the URL, so each new install link opens the install dialog prefilled with it.
    // Confirming installs that addon.
    LaunchedEffect(installAddonUrl) {
        if (installAddonUrl != null) {
            dialog = SettingsDialog.Input(context.getString(R.string.settings_addon_install), listOf(context.getString(R.string.settings_addon_url)),
                listOf(installAddonUrl)) { viewModel.installAddon(it[0]) }
        }
    }
    // This only starts loading. The pack overlay below appears from the loading, pending and error
    // state.
    LaunchedEffect(installPackUrl) {
        if (installPackUrl != null) viewModel.loadCatalogPack(installPackUrl)
    }

    // Resolves the title and field labels when called. Without initial values every field starts
    // empty.
    fun input(title: Int, fields: List<Int>, initial: List<String> = fields.map { "" }, onConfirm: (List<String>) -> Unit) {
        dialog = SettingsDialog.Input(context.getString(title), fields.map { context.getString(it) }, initial, onConfirm)
    }

    fun picker(title: Int, options: List<Pair<String, String>>, selected: String, onPick: (String) -> Unit) {
        dialog = SettingsDialog.Picker(context.getString(title), options, selected, onPick)
    }

    // D-pad state of the key handler (TV): focus zone, row and action column per section.
    val sidebarFocusIndex = remember { mutableIntStateOf(0) }
    val isSidebarFocused = remember { mutableStateOf(false) }
    val integrationActionIndex = remember { mutableIntStateOf(0) }
    val iptvActionIndex = remember { mutableIntStateOf(0) }
    // The live group picked up for moving on the categories page, or null when none is held.
    val iptvHeldGroup = remember { mutableStateOf<String?>(null) }
    // Switches the IPTV section between its list of sources and the categories page of the
    // selected source.
    val showIptvCategories = remember { mutableStateOf(false) }
    // The row number the handler's Enter hands to the plugins section; -1 means nothing is
    // waiting.
    val pluginsEnterTrigger = remember { mutableIntStateOf(-1) }
    // The tab bar shows only when the categories page is open for a portal; a plain playlist gets
    // none.
    val iptvTabBarVisible = showIptvCategories.value && uiState.iptvStalkerPortals.any { it.id == uiState.iptvSelectedPlaylistId }
    val iptvCatalogKind = if (iptvTabBarVisible) uiState.iptvCategoryTab.catalogKind() else null
    // The IPTV source dialog: the playlist index it edits (-1 a new source), or a portal's id.
    val iptvModalIndex = remember { mutableStateOf<Int?>(null) }
    val iptvModalPortalId = remember { mutableStateOf<String?>(null) }
    val pluginState by pluginViewModel.uiState.collectAsState()
    // Flags the key handler raises; each opens its dialog below.
    val flags = remember { List(FLAG_COUNT) { mutableStateOf(false) } }
    // The playlist index the handler asks the editor to open; -1 means a new playlist.
    val editingIptvIndex = remember { mutableIntStateOf(-1) }
    // Text slots the key handler fills. Slots 0–3 are the portal id, url, mac and name; 4–7 the
    // home server url, name, user and password; 8–9 the second server form's name and url; 10 the
    // catalog rename title; 11 the name of the pack to delete.
    val textStates = remember { List(TEXT_COUNT) { mutableStateOf("") } }
    val youTubeManagerCatalogId = remember { mutableStateOf<String?>(null) }
    val renameCatalogId = remember { mutableStateOf<String?>(null) }
    val deletePackId = remember { mutableStateOf<String?>(null) }
    val addonConfigureTarget = remember { mutableStateOf<com.zenvaria.tv.data.model.Addon?>(null) }
    // True while any overlay owns the screen: a dialog, the quality filters, the pack overlay, a
    // pairing code or the IPTV editor. It reads only state objects (uiState reads through its
    // State), so it updates when any of them changes, and the key handler reads the latest value.
    val hasBlockingModal = remember { derivedStateOf { dialog != null || showQualityFilters.value || uiState.pendingCatalogPack != null || uiState.cloudPairCode != null ||
        iptvModalIndex.value != null || iptvModalPortalId.value != null ||
        uiState.isCatalogPackLoading || uiState.catalogPackError != null } }

    // Turns the preference ids of a general section into rows, in the order
    // tvGeneralRowsForSection lists them.
    val rowsFor: (String) -> List<PreferenceRow> = { section ->
        tvGeneralRowsForSection(section).map { id ->
            preferenceRow(id, uiState, viewModel, context, ::picker, ::input, showQualityFilters, aiKeyServer?.serverUrl)
        }
    }

    // The last key-handler row of each section; it must match the rows drawn below. Example for
    // IPTV with 2 playlists and 1 portal: 2 + 1 + 7 = 10, the fallback-logos row at base + 7 with
    // base 3. Accounts ends at 17, its usage-statistics row.
    val sectionMaxIndex: (String) -> Int = { section ->
        when (section) {
            in tvGeneralSectionIds -> tvGeneralRowsForSection(section).lastIndex
            "stream_integrations" -> uiState.streamProviderItems.size
            "stremio" -> uiState.addons.size + 2
            "catalogs" -> uiState.catalogs.size + 2
            "iptv" -> when {
                // The IPTV list has the add row, the playlists, the portals and seven setting
                // rows.
                !showIptvCategories.value -> uiState.iptvPlaylists.size + uiState.iptvStalkerPortals.size + 7
                // On a portal's movie or series tab the last row is the last category, clamped to
                // 0 when there are none. On live groups it is the first group row plus the count
                // minus one, which is one before the first group row when the list is empty.
                iptvCatalogKind != null -> lastStalkerCategoryIndex(uiState.iptvCatalogCategories.size).coerceAtLeast(0)
                else -> firstIptvGroupIndex(uiState.iptvLiveGroups, iptvTabBarVisible) + uiState.iptvLiveGroups.size - 1
            }
            "plugins" -> pluginRowCount(pluginState) - 1
            "home_server" -> uiState.homeServerConnections.size + 3
            else -> 17
        }
    }
    // Builds, for the handler, a function that opens the language picker for one setting.
    val languagePicker: (Int, String, (String) -> Unit) -> () -> Unit = { title, selected, onPick -> { picker(title, LANGUAGES, selected, onPick) } }
    // Rebuilt on each composition from current values and state holders, then attached to the root
    // with onPreviewKeyEvent. It writes the MutableStates directly. The ui-mode and DNS pickers
    // open through the same preference rows, ids 18 and 25, that a tap runs.
    val keyHandler = SettingsScreenKeyHandler(
        isTouchDevice = isTouchDevice,
        dpadRepeatGate = remember { ArvioDpadRepeatGate() },
        sections = sections,
        stremioAddons = uiState.addons,
        isRtlLayoutDirection = LocalLayoutDirection.current == LayoutDirection.Rtl,
        goBack = goBack,
        iptvTabBarVisible = iptvTabBarVisible,
        viewModel = viewModel,
        maxSidebarIndex = topBarMaxIndex(true),
        iptvCatalogKind = iptvCatalogKind,
        orderedLiveGroups = if (showIptvCategories.value) uiState.iptvLiveGroups else emptyList(),
        sectionMaxIndex = sectionMaxIndex,
        hasProfile = true,
        onSwitchProfile = onSwitchProfile,
        onNavigateToSearch = onNavigateToSearch,
        onNavigateToHome = onNavigateToHome,
        onNavigateToTv = onNavigateToTv,
        onNavigateToWatchlist = onNavigateToWatchlist,
        openContentLanguagePicker = languagePicker(R.string.settings_content_language, uiState.contentLanguage, viewModel::setContentLanguage),
        openSubtitlePicker = languagePicker(R.string.settings_subtitle_language, uiState.subtitleLanguage, viewModel::setSubtitleLanguage),
        openSecondarySubtitlePicker = languagePicker(R.string.settings_secondary_subtitle_language, uiState.secondarySubtitleLanguage, viewModel::setSecondarySubtitleLanguage),
        openAudioLanguagePicker = languagePicker(R.string.settings_audio_language, uiState.audioLanguage, viewModel::setAudioLanguage),
        openUiModeWarningDialog = { preferenceRow(18, uiState, viewModel, context, ::picker, ::input, showQualityFilters, null).onClick() },
        openDnsProviderPicker = { preferenceRow(25, uiState, viewModel, context, ::picker, ::input, showQualityFilters, null).onClick() },
        iptvCatalogCategories = if (iptvCatalogKind != null) uiState.iptvCatalogCategories else emptyList(),
        openIptvCategories = { id -> viewModel.openIptvCategories(id); showIptvCategories.value = true },
        scope = scope,
        onNavigateToTelegramSettings = onNavigateToTelegramSettings,
        context = context,
        hasBlockingModalState = hasBlockingModal,
        sectionIndexState = sectionIndex,
        contentFocusIndexState = contentFocusIndex,
        iptvHeldGroupState = iptvHeldGroup,
        showIptvCategoriesSettingsState = showIptvCategories,
        settingsUiState = uiStateState,
        iptvActionIndexState = iptvActionIndex,
        activeZoneState = activeZone,
        integrationActionIndexState = integrationActionIndex,
        addonActionIndexState = actionIndex,
        catalogActionIndexState = actionIndex,
        sidebarFocusIndexState = sidebarFocusIndex,
        isSidebarFocusedState = isSidebarFocused,
        showQualityFiltersModalState = showQualityFilters,
        showCustomUserAgentDialogState = flags[F_USER_AGENT],
        showAiModelDialogState = flags[F_AI_MODEL],
        showAiApiKeyDialogState = flags[F_AI_KEY],
        editingIptvIndexState = editingIptvIndex,
        showIptvInputState = flags[F_IPTV],
        stalkerEditIdState = textStates[0],
        stalkerEditPortalState = textStates[1],
        stalkerEditMacState = textStates[2],
        stalkerEditNameState = textStates[3],
        showStalkerInputState = flags[F_STALKER],
        homeServerUrlState = textStates[4],
        homeServerDisplayNameState = textStates[5],
        homeServerUsernameState = textStates[6],
        homeServerPasswordState = textStates[7],
        showHomeServerInputState = flags[F_HOME_SERVER],
        plexHomeServerDisplayNameState = textStates[8],
        plexHomeServerUrlState = textStates[9],
        showPlexHomeServerInputState = flags[F_PLEX],
        showCatalogInputState = flags[F_CATALOG],
        showCatalogPackInputState = flags[F_PACK],
        youTubeManagerCatalogIdState = youTubeManagerCatalogId,
        renameCatalogIdState = renameCatalogId,
        renameCatalogTitleState = textStates[10],
        showCatalogRenameState = flags[F_RENAME],
        deletePackIdState = deletePackId,
        deletePackNameState = textStates[11],
        showDeletePackConfirmState = flags[F_DELETE_PACK],
        addonConfigureTargetState = addonConfigureTarget,
        showCommunityAddonsState = flags[F_COMMUNITY],
        showCustomAddonInputState = flags[F_CUSTOM_ADDON],
        showCloudDisconnectConfirmState = flags[F_CLOUD_OUT],
        showTraktDisconnectConfirmState = flags[F_TRAKT_OUT],
        showMdbListDisconnectConfirmState = flags[F_MDBLIST_OUT],
        showCreditsState = flags[F_CREDITS],
        pluginsEnterTriggerState = pluginsEnterTrigger,
    )
    // A raised flag becomes the screen's dialog (the same one a tap opens).
    LaunchedEffect(flags.map { it.value }, addonConfigureTarget.value) {
        // An addon the handler chose opens its configure page when it has one. The target is then
        // cleared so the same addon can be chosen again.
        addonConfigureTarget.value?.let { addon -> addon.configureUrl?.let { openExternalUrl(context, it) }; addonConfigureTarget.value = null }
        // Only the lowest raised flag is handled per run. Lowering it changes the key list, so the
        // effect runs again and takes the next raised flag.
        val raised = flags.indexOfFirst { it.value }
        if (raised < 0) return@LaunchedEffect
        // Cleared before the dialog opens, so the handler can raise the same flag again.
        flags[raised].value = false
        val t = textStates
        when (raised) {
            // These run the same preference rows a tap runs: 35 user agent, 29 AI model, 32 AI
            // key.
            F_USER_AGENT -> preferenceRow(35, uiState, viewModel, context, ::picker, ::input, showQualityFilters, null).onClick()
            F_AI_MODEL -> preferenceRow(29, uiState, viewModel, context, ::picker, ::input, showQualityFilters, null).onClick()
            F_AI_KEY -> preferenceRow(32, uiState, viewModel, context, ::picker, ::input, showQualityFilters, null).onClick()
            // Opens the playlist editor on the index the handler stored, through the same path as
            // a tap.
            F_IPTV -> openIptvEditor(uiState.iptvPlaylists, editingIptvIndex.intValue) { iptvModalIndex.value = it }
            // The portal editor opens on the id the handler wrote to slot 0.
            F_STALKER -> iptvModalPortalId.value = t[0].value
            // The fields are in the order url, name, user, password. addHomeServer takes url,
            // user, password, name, hence the order 0, 2, 3, 1.
            F_HOME_SERVER -> input(R.string.settings_home_server_add, HOME_SERVER_FIELDS, listOf(t[4].value, t[5].value, t[6].value, t[7].value)) {
                viewModel.addHomeServer(it[0], it[2], it[3], it[1])
            }
            // The second server form fills the url from slot 9 and the name from slot 8, and
            // leaves user and password empty.
            F_PLEX -> input(R.string.settings_home_server_add, HOME_SERVER_FIELDS, listOf(t[9].value, t[8].value, "", "")) {
                viewModel.addHomeServer(it[0], it[2], it[3], it[1])
            }
            F_CATALOG -> input(R.string.settings_catalog_add, listOf(R.string.settings_catalog_url, R.string.settings_catalog_title), listOf("", "")) {
                viewModel.addCatalog(it[0], it[1])
            }
            F_PACK -> input(R.string.settings_catalog_pack_import, listOf(R.string.settings_catalog_url), listOf("")) { viewModel.loadCatalogPack(it[0]) }
            // Nothing opens when the handler set no catalog id.
            F_RENAME -> renameCatalogId.value?.let { id ->
                input(R.string.settings_catalog_rename, listOf(R.string.settings_catalog_title), listOf(t[10].value)) { viewModel.renameCatalog(id, it[0]) }
            }
            // The confirmation text is the pack's name from slot 11.
            F_DELETE_PACK -> deletePackId.value?.let { id ->
                dialog = SettingsDialog.Confirm(context.getString(R.string.settings_catalog_pack_delete), t[11].value) { viewModel.removeCatalogPack(id) }
            }
            // The community addons row only shows a notice; its confirm does nothing.
            F_COMMUNITY -> dialog = SettingsDialog.Confirm(context.getString(R.string.settings_community_addons), context.getString(R.string.settings_community_unavailable)) {}
            F_CUSTOM_ADDON -> input(R.string.settings_addon_install, listOf(R.string.settings_addon_url)) { viewModel.installAddon(it[0]) }
            // The disconnect confirmations carry no body text.
            F_CLOUD_OUT -> dialog = SettingsDialog.Confirm(context.getString(R.string.settings_cloud_disconnect), "", viewModel::disconnectCloud)
            F_TRAKT_OUT -> dialog = SettingsDialog.Confirm(context.getString(R.string.settings_trakt_disconnect), "", viewModel::disconnectTrakt)
            F_MDBLIST_OUT -> dialog = SettingsDialog.Confirm(context.getString(R.string.settings_mdblist_disconnect), "", viewModel::disconnectMdbList)
            F_CREDITS -> dialog = SettingsDialog.Confirm(context.getString(R.string.settings_credits), context.getString(R.string.settings_credits_text)) {}
        }
    }
    // Centre on the MDBList row (startMdbListAuth) opens the key dialog a tap opens.
    LaunchedEffect(uiState.isMdbListPolling) {
        // Runs when polling turns on. It cancels the sign-in that was started and opens the key
        // input instead.
        if (!uiState.isMdbListPolling) return@LaunchedEffect
        viewModel.cancelMdbListAuth()
        input(R.string.settings_mdblist_key, listOf(R.string.settings_mdblist_key), listOf("")) { viewModel.connectMdbList(it[0]) }
    }
    // A fresh scroll state for each section, so each section opens at its top.
    val contentScroll = remember(sectionIndex.intValue) { ScrollState(0) }
    // Shared by the vertical section list and the narrow chip row; only one of them is drawn.
    val sectionScroll = rememberScrollState()
    // One tracker for the content rows (also provided to the categories page) and one for the
    // section list.
    val focusTracker = remember { SettingsFocusTracker() }
    val sectionFocusTracker = remember { SettingsFocusTracker() }
    // The catalogs section scrolls its own lazy list, so this effect skips it.
    LaunchedEffect(contentFocusIndex.intValue, sectionIndex.intValue, activeZone.value) {
        if (sections[sectionIndex.intValue] != "catalogs") {
            settingsScrollEffect(isTouchDevice, sections, focusTracker, contentScroll, sectionMaxIndex, activeZone, sectionIndex, contentFocusIndex)
        }
    }
    LaunchedEffect(sectionIndex.intValue, activeZone.value) {
        scrollSectionIntoView(sectionFocusTracker, sectionScroll, sectionIndex, sections, activeZone, isTouchDevice)
    }
    val rootFocus = remember { FocusRequester() }
    // Only a TV needs the root focused so that keys reach the handler. A failed request is
    // ignored.
    LaunchedEffect(Unit) { if (!isTouchDevice) runCatching { rootFocus.requestFocus() } }
    // Picking a section starts at its first row and first action, with focus on the section list.
    val selectSection: (Int) -> Unit = { index ->
        sectionIndex.intValue = index
        contentFocusIndex.intValue = 0
        actionIndex.intValue = 0
        activeZone.value = Zone.SECTION
    }

    // Preview key events go from the root down, so the handler sees each key before the focused
    // child inside this Box does.
    Box(
        Modifier.fillMaxSize().background(BackgroundDark).testTag("settings_screen")
            .onPreviewKeyEvent(keyHandler)
            .focusRequester(rootFocus)
            .focusable()
    ) {
        // The top bar the key handler's sidebar zone moves along: profile switch, then the destinations.
        Row(Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            (listOf(stringResource(R.string.nav_switch_profile)) + SidebarItem.entries.map { it.name.lowercase().replace('_', ' ') }).forEachIndexed { i, label ->
                val lit = activeZone.value == Zone.SIDEBAR && sidebarFocusIndex.intValue == i
                // The labels come from the SidebarItem names, lower-cased with underscores turned
                // into spaces. A label is lit only in the sidebar zone at its own index, and none
                // of them has a click action.
                Text(label, color = if (lit) Color.Black else TextSecondary, fontSize = 12.sp,
                    modifier = Modifier.background(if (lit) Color.White else Color.Transparent, RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 2.dp))
            }
        }
        // A phone's bottom bar lies over the bottom of the screen; the sections and rows end above it.
        Row(Modifier.fillMaxSize().padding(top = 36.dp, start = 24.dp, end = 24.dp, bottom = LocalBottomBarHeight.current)) {
            // Section list
            if (!narrow) Column(Modifier.width(220.dp).fillMaxHeight().verticalScroll(sectionScroll)) {
                Text(stringResource(R.string.nav_settings), style = ZenvariaTypography.sectionTitle, color = TextPrimary)
                Spacer(Modifier.height(12.dp))
                sections.forEachIndexed { index, section ->
                    val selected = index == sectionIndex.intValue
                    // A section is drawn focused only while the section zone is active; otherwise
                    // the selected one just stays marked.
                    val focused = selected && activeZone.value == Zone.SECTION
                    FocusRow(focused = focused, selected = selected, onClick = { selectSection(index) }) {
                        Text(sectionTitle(section), style = ZenvariaTypography.body, color = TextPrimary)
                    }
                }
            }
            if (!narrow) Spacer(Modifier.width(24.dp))
            // Section content
            Column(Modifier.weight(1f).fillMaxHeight()) {
                // On a narrow screen the sections become a horizontal chip row above the content.
                if (narrow) Row(Modifier.horizontalScroll(sectionScroll).padding(bottom = 12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    sections.forEachIndexed { index, section -> ChoiceChip(sectionTitle(section), index == sectionIndex.intValue) { selectSection(index) } }
                }
                Text(sectionTitle(currentSection), style = ZenvariaTypography.sectionTitle, color = TextPrimary)
                Spacer(Modifier.height(12.dp))
                // A row counts as focused only in the content zone.
                val rowFocused: (Int) -> Boolean = { activeZone.value == Zone.CONTENT && contentFocusIndex.intValue == it }
                // A tap moves the handler to the tapped row, so D-pad moves continue from there.
                val onRow: (Int) -> Unit = { activeZone.value = Zone.CONTENT; contentFocusIndex.intValue = it }
                when (currentSection) {
                    in tvGeneralSectionIds -> ScrollingRows(contentScroll) {
                        // The index is the row's place in tvGeneralRowsForSection, the same list
                        // sectionMaxIndex counts.
                        rowsFor(currentSection).forEachIndexed { index, row ->
                            ValueRow(row.title, row.value, row.checked, rowFocused(index)) { onRow(index); row.onClick() }
                        }
                    }
                    "stream_integrations" -> ScrollingRows(contentScroll) {
                        FocusRow(rowFocused(0)) {
                            Text(stringResource(R.string.settings_stream_search_mode), Modifier.weight(1f), color = TextPrimary)
                            // sortedByDescending on a boolean puts PARALLEL first. Action 0 is
                            // therefore parallel, and the chip index m matches
                            // integrationActionIndex.
                            StreamSearchMode.entries.sortedByDescending { it == StreamSearchMode.PARALLEL }.forEachIndexed { m, mode ->
                                ChoiceChip(modeTitle(mode), uiState.streamSearchMode == mode, rowFocused(0) && integrationActionIndex.intValue == m) { onRow(0); viewModel.setStreamSearchMode(mode) }
                            }
                        }
                        // Providers take rows 1 to size. Their chips are action 0 on/off, 1 up and
                        // 2 down.
                        uiState.streamProviderItems.forEachIndexed { i, item ->
                            FocusRow(rowFocused(i + 1)) {
                                Text(integrationTitle(item.id), Modifier.weight(1f), color = TextPrimary)
                                val chipFocused: (Int) -> Boolean = { rowFocused(i + 1) && integrationActionIndex.intValue == it }
                                ChoiceChip(stringResource(if (item.enabled) R.string.settings_on else R.string.settings_off), item.enabled, chipFocused(0)) {
                                    onRow(i + 1); viewModel.toggleStreamProvider(item.id)
                                }
                                CatalogActionChip(Icons.Default.ArrowUpward, focused = chipFocused(1)) { onRow(i + 1); viewModel.moveStreamProviderUp(item.id) }
                                CatalogActionChip(Icons.Default.ArrowDownward, focused = chipFocused(2)) { onRow(i + 1); viewModel.moveStreamProviderDown(item.id) }
                            }
                        }
                    }
                    "stremio" -> ScrollingRows(contentScroll) {
                        // Addons take rows 0 to n - 1. Their actions follow addonRowActions, and
                        // an action's position there is its action index.
                        uiState.addons.forEachIndexed { i, addon ->
                            FocusRow(rowFocused(i)) {
                                Column(Modifier.weight(1f)) {
                                    Text(addon.name, color = TextPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                    Text(addon.url.orEmpty(), style = ZenvariaTypography.caption, color = TextSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                }
                                addonRowActions(addon).forEachIndexed { a, action ->
                                    val chipFocused = rowFocused(i) && actionIndex.intValue == a
                                    when (action) {
                                        AddonRowAction.TOGGLE -> ChoiceChip(stringResource(if (addon.isEnabled) R.string.settings_on else R.string.settings_off), addon.isEnabled, chipFocused) {
                                            onRow(i); viewModel.toggleAddon(addon.id)
                                        }
                                        AddonRowAction.CONFIGURE -> CatalogActionChip(Icons.Default.Settings, focused = chipFocused) {
                                            // Nothing opens for an addon without a configure URL.
                                            onRow(i); addon.configureUrl?.let { openExternalUrl(context, it) }
                                        }
                                        AddonRowAction.DELETE -> CatalogActionChip(Icons.Default.Delete, focused = chipFocused, danger = true) {
                                            onRow(i); viewModel.removeAddon(addon.id)
                                        }
                                    }
                                }
                            }
                        }
                        // The three fixed rows follow the addons at n, n + 1 and n + 2.
                        val n = uiState.addons.size
                        ValueRow(stringResource(R.string.settings_addons_refresh), if (uiState.isAddonBusy) "…" else null, null, rowFocused(n)) {
                            onRow(n); viewModel.refreshAddons()
                        }
                        ValueRow(stringResource(R.string.settings_community_addons), null, null, rowFocused(n + 1)) {
                            onRow(n + 1)
                            dialog = SettingsDialog.Confirm(context.getString(R.string.settings_community_addons), context.getString(R.string.settings_community_unavailable)) {}
                        }
                        ValueRow(stringResource(R.string.settings_addon_install), null, null, rowFocused(n + 2)) {
                            onRow(n + 2)
                            input(R.string.settings_addon_install, listOf(R.string.settings_addon_url)) { viewModel.installAddon(it[0]) }
                        }
                    }
                    "catalogs" -> CatalogsSection(uiState, viewModel, contentFocusIndex.intValue.takeIf { activeZone.value == Zone.CONTENT } ?: -1,
                        actionIndex.intValue, onRow, ::input, { packId, name ->
                            dialog = SettingsDialog.Confirm(context.getString(R.string.settings_catalog_pack_delete), name) { viewModel.removeCatalogPack(packId) }
                        })
                    "iptv" -> if (showIptvCategories.value) {
                        // While the page shows, system back returns to the source list and drops
                        // any held group.
                        androidx.activity.compose.BackHandler { showIptvCategories.value = false; iptvHeldGroup.value = null }
                        // Provides the content tracker so the page's rows report their positions
                        // through settingsFocusSlot.
                        androidx.compose.runtime.CompositionLocalProvider(LocalSettingsFocusTracker provides focusTracker) {
                            IptvCategoriesPage(uiState, viewModel, isTouchDevice, iptvTabBarVisible,
                                contentFocusIndex.intValue.takeIf { activeZone.value == Zone.CONTENT } ?: -1, iptvActionIndex.intValue,
                                iptvHeldGroup.value, { g ->
                                    // A tapped hold button focuses its row too: the held group moves with the focused row.
                                    onRow(firstIptvGroupIndex(uiState.iptvLiveGroups, iptvTabBarVisible) + uiState.iptvLiveGroups.indexOf(g))
                                    // Tapping the held group again drops it; tapping another group
                                    // holds that one instead.
                                    iptvHeldGroup.value = if (iptvHeldGroup.value == g) null else g
                                }, onRow)
                        }
                    } else ScrollingRows(contentScroll) {
                        // Row 0 opens the editor for a new playlist (-1).
                        ValueRow(stringResource(R.string.settings_iptv_add_playlist), null, null, rowFocused(0)) {
                            onRow(0)
                            openIptvEditor(uiState.iptvPlaylists, -1) { iptvModalIndex.value = it }
                        }
                        // A chip is lit when its row is focused and the IPTV action column equals
                        // its action.
                        val iptvChip: (Int, Int) -> Boolean = { row, action -> rowFocused(row) && iptvActionIndex.intValue == action }
                        uiState.iptvPlaylists.forEachIndexed { i, entry ->
                            val row = i + 1
                            // Swaps with the row above. Example: on [A, B, C] at index 2, C is
                            // removed and inserted at 1, giving [A, C, B]. Index 0 does nothing.
                            val moveUp: (Int) -> Unit = { index -> if (index > 0) viewModel.saveIptvPlaylists(uiState.iptvPlaylists.toMutableList().apply { add(index - 1, removeAt(index)) }) }
                            // Swaps with the row below. Example: [A, B, C] at index 0 gives [B, A,
                            // C]. The last index does nothing.
                            val moveDown: (Int) -> Unit = { index -> if (index < uiState.iptvPlaylists.lastIndex) viewModel.saveIptvPlaylists(uiState.iptvPlaylists.toMutableList().apply { add(index + 1, removeAt(index)) }) }
                            FocusRow(rowFocused(row)) {
                                // Dragging the title moves the playlist. The pointer input
                                // restarts when the index changes, so the detector always has the
                                // current position.
                                Text(PanelHooks.getPlaylistDisplayName(entry), Modifier.weight(1f).pointerInput(i) { detectPlaylistReorderDrag(i, moveUp, moveDown) },
                                    color = TextPrimary, maxLines = 1)
                                // Action columns of playlist and portal rows: 0 categories, 1
                                // on/off, 2 edit, 3 up, 4 down, 5 delete.
                                CatalogActionChip(Icons.Default.ViewAgenda, iptvChip(row, 0), label = stringResource(R.string.settings_iptv_categories)) {
                                    onRow(row); viewModel.openIptvCategories(entry.id); showIptvCategories.value = true
                                }
                                ChoiceChip(stringResource(if (entry.enabled) R.string.settings_on else R.string.settings_off), entry.enabled, iptvChip(row, 1)) {
                                    onRow(row)
                                    // Flips the playlist with this id and saves the whole list.
                                    viewModel.saveIptvPlaylists(uiState.iptvPlaylists.map { if (it.id == entry.id) it.copy(enabled = !it.enabled) else it })
                                }
                                CatalogActionChip(Icons.Default.Edit, iptvChip(row, 2)) { onRow(row); openIptvEditor(uiState.iptvPlaylists, i) { iptvModalIndex.value = it } }
                                CatalogActionChip(Icons.Default.ArrowUpward, iptvChip(row, 3)) { onRow(row); moveUp(i) }
                                CatalogActionChip(Icons.Default.ArrowDownward, iptvChip(row, 4)) { onRow(row); moveDown(i) }
                                CatalogActionChip(Icons.Default.Delete, focused = iptvChip(row, 5), danger = true) {
                                    // Saves the list without this id; there is no confirmation
                                    // step.
                                    onRow(row); viewModel.saveIptvPlaylists(uiState.iptvPlaylists.filterNot { it.id == entry.id })
                                }
                            }
                        }
                        // base is the last source row. Portals take rows playlists + 1 up to base,
                        // and the setting rows take base + 1 to base + 7.
                        val base = uiState.iptvPlaylists.size + uiState.iptvStalkerPortals.size
                        uiState.iptvStalkerPortals.forEachIndexed { i, portal ->
                            val row = uiState.iptvPlaylists.size + 1 + i
                            FocusRow(rowFocused(row)) {
                                Text(portal.name, Modifier.weight(1f).pointerInput(portal.id) {
                                    detectStalkerPortalDrag(viewModel::onMoveStalkerPortalUp, portal, viewModel::onMoveStalkerPortalDown)
                                }, color = TextPrimary, maxLines = 1)
                                CatalogActionChip(Icons.Default.ViewAgenda, iptvChip(row, 0), label = stringResource(R.string.settings_iptv_categories)) {
                                    onRow(row); viewModel.openIptvCategories(portal.id); showIptvCategories.value = true
                                }
                                ChoiceChip(stringResource(if (portal.enabled) R.string.settings_on else R.string.settings_off), portal.enabled, iptvChip(row, 1)) {
                                    onRow(row); viewModel.onToggleStalkerPortal(portal.id)
                                }
                                // Editing a portal opens the shared source editor on the portal
                                // id.
                                CatalogActionChip(Icons.Default.Edit, iptvChip(row, 2)) { onRow(row); iptvModalPortalId.value = portal.id }
                                CatalogActionChip(Icons.Default.ArrowUpward, iptvChip(row, 3)) { onRow(row); viewModel.onMoveStalkerPortalUp(portal.id) }
                                CatalogActionChip(Icons.Default.ArrowDownward, iptvChip(row, 4)) { onRow(row); viewModel.onMoveStalkerPortalDown(portal.id) }
                                CatalogActionChip(Icons.Default.Delete, focused = iptvChip(row, 5), danger = true) { onRow(row); viewModel.onRemoveStalkerPortal(portal.id) }
                            }
                        }
                        ValueRow(stringResource(R.string.settings_iptv_sort_order), uiState.iptvSortOrder, null, rowFocused(base + 1)) {
                            onRow(base + 1)
                            // Cycles provider, then number, then name, then back to provider. Any
                            // other stored value goes to provider.
                            viewModel.setIptvSortOrder(when (uiState.iptvSortOrder) { "provider" -> "number"; "number" -> "name"; else -> "provider" })
                        }
                        // Switch rows pass the flipped value to the setter for their option.
                        ValueRow(stringResource(R.string.settings_iptv_vod_search), null, uiState.vodSearchEnabled, rowFocused(base + 2)) {
                            onRow(base + 2); VodSearchSetter(viewModel)(!uiState.vodSearchEnabled)
                        }
                        ValueRow(stringResource(R.string.settings_iptv_epg_vod_actions), null, uiState.epgVodActionsEnabled, rowFocused(base + 3)) {
                            onRow(base + 3); EpgVodActionsSetter(viewModel)(!uiState.epgVodActionsEnabled)
                        }
                        ValueRow(stringResource(R.string.settings_iptv_favorites_on_home), null, uiState.iptvFavoritesOnHome, rowFocused(base + 4)) {
                            onRow(base + 4); IptvFavoritesOnHomeSetter(viewModel)(!uiState.iptvFavoritesOnHome)
                        }
                        ValueRow(stringResource(R.string.settings_iptv_refresh), if (uiState.isIptvRefreshing) "…" else null, null, rowFocused(base + 5)) {
                            // A manual refresh; the row shows an ellipsis while refreshing runs.
                            onRow(base + 5); viewModel.refreshIptv(manual = true)
                        }
                        ValueRow(stringResource(R.string.settings_iptv_clear), null, null, rowFocused(base + 6)) {
                            onRow(base + 6)
                            // Clearing the IPTV setup asks for confirmation first.
                            dialog = SettingsDialog.Confirm(context.getString(R.string.settings_iptv_clear), "") { viewModel.clearIptvConfig() }
                        }
                        ValueRow(stringResource(R.string.settings_iptv_fallback_logos), null, uiState.fallbackChannelLogosEnabled, rowFocused(base + 7)) {
                            onRow(base + 7); FallbackChannelLogosSetter(viewModel)(!uiState.fallbackChannelLogosEnabled)
                        }
                    }
                    "home_server" -> ScrollingRows(contentScroll) {
                        // Field order url, name, user, password, the same as HOME_SERVER_FIELDS.
                        val homeServerFields = listOf(R.string.settings_home_server_url, R.string.settings_home_server_name,
                            R.string.settings_home_server_user, R.string.settings_home_server_password)
                        ValueRow(stringResource(R.string.settings_home_server_add), null, null, rowFocused(0)) {
                            // addHomeServer gets the values as url, user, password, name.
                            onRow(0); input(R.string.settings_home_server_add, homeServerFields) { viewModel.addHomeServer(it[0], it[2], it[3], it[1]) }
                        }
                        ValueRow(stringResource(R.string.settings_home_server_plex), null, null, rowFocused(1)) {
                            // Only url and name are asked for; user and password are passed empty.
                            onRow(1); input(R.string.settings_home_server_plex, listOf(R.string.settings_home_server_url, R.string.settings_home_server_name),
                                listOf("", "")) { viewModel.addHomeServer(it[0], "", "", it[1]) }
                        }
                        // Saved connections take rows 2 to n + 1. Editing pre-fills every field
                        // except the password, which starts empty.
                        uiState.homeServerConnections.forEachIndexed { i, c ->
                            ValueRow(c.displayName, c.userName, null, rowFocused(i + 2)) {
                                onRow(i + 2)
                                input(R.string.settings_home_server_edit, homeServerFields, listOf(c.serverUrl, c.displayName, c.userName, "")) {
                                    viewModel.addHomeServer(it[0], it[2], it[3], it[1])
                                }
                            }
                        }
                        val n = uiState.homeServerConnections.size
                        // Test and disconnect follow the connections at n + 2 and n + 3.
                        ValueRow(stringResource(R.string.settings_home_server_test), if (uiState.isHomeServerTesting) "…" else null, null, rowFocused(n + 2)) {
                            onRow(n + 2); viewModel.testHomeServerConnection()
                        }
                        ValueRow(stringResource(R.string.settings_home_server_disconnect), null, null, rowFocused(n + 3)) {
                            onRow(n + 3); viewModel.disconnectHomeServer()
                        }
                    }
                    "accounts" -> ScrollingRows(contentScroll) {
                        // Email sign-in opens the CloudEmail dialog, and credits raise the same
                        // flag the key handler uses.
                        AccountsRows(uiState, viewModel, rowFocused, onRow, ::input, { dialog = SettingsDialog.CloudEmail }, onNavigateToTelegramSettings, { flags[F_CREDITS].value = true }) { title, confirm ->
                            dialog = SettingsDialog.Confirm(title, "", confirm)
                        }
                    }
                    "plugins" -> ScrollingRows(contentScroll) {
                        PluginsSection(pluginState, pluginViewModel, rowFocused, onRow, pluginsEnterTrigger, ::input)
                    }
                }
            }
        }

        // The source editor is open while either an index or a portal id is set; close clears
        // both.
        val editIndex = iptvModalIndex.value
        val editPortal = iptvModalPortalId.value
        if (editIndex != null || editPortal != null) {
            // A new playlist (-1) or an index outside the list finds no entry, so its fields start
            // empty.
            val entry = editIndex?.let { uiState.iptvPlaylists.getOrNull(it) }
            val portal = uiState.iptvStalkerPortals.firstOrNull { it.id == editPortal }
            val close = { iptvModalIndex.value = null; iptvModalPortalId.value = null }
            IptvPlaylistModal(
                onDismiss = close,
                onSaveIptv = { name, url, epg, user, pass, live, vod, series ->
                    viewModel.saveIptvPlaylist(editIndex ?: -1, name, url, epg, user, pass, live, vod, series); close()
                },
                onSaveStalker = { name, url, mac, live, vod, series ->
                    viewModel.saveStalkerPortal(portal?.id, name, url, mac, live, vod, series); close()
                },
                initialSourceType = if (editPortal != null) IptvSourceType.STALKER else IptvSourceType.M3U,
                initialName = portal?.name ?: entry?.let { PanelHooks.getPlaylistDisplayName(it) }.orEmpty(),
                initialUrl = portal?.portalUrl ?: entry?.let { PanelHooks.hideSensitiveForPanel(it, it.m3uUrl) }.orEmpty(),
                initialEpgSources = entry?.let { PanelHooks.hideSensitiveForPanel(it, it.epgUrl) }.orEmpty(),
                initialStalkerMac = portal?.macAddress.orEmpty(),
                initialImportLiveTv = portal?.importLiveTv ?: entry?.importLiveTv ?: true,
                initialImportVod = portal?.importVod ?: entry?.importVod ?: true,
                initialImportSeries = portal?.importSeries ?: entry?.importSeries ?: true,
            )
        }
        if (showQualityFilters.value) {
            QualityFiltersDialog(uiState.qualityFilters, viewModel, ::input) { showQualityFilters.value = false }
        }
        // The pack overlay stays while the pack loads, while one waits for confirmation, or while
        // an error is set.
        if (uiState.isCatalogPackLoading || uiState.pendingCatalogPack != null || uiState.catalogPackError != null) {
            val pack = uiState.pendingCatalogPack
            // 0 is import and 1 is cancel. Cancel is drawn focused whenever there is no pack to
            // import.
            val packFocus = remember { mutableIntStateOf(0) }
            val packRequester = remember { FocusRequester() }
            // Focus goes to this box so its key handler gets the remote's keys; a failed request
            // is ignored.
            LaunchedEffect(Unit) { runCatching { packRequester.requestFocus() } }
            Box(Modifier.onPreviewKeyEvent(CatalogPackImportKeyHandler(viewModel::dismissCatalogPack, uiState.isCatalogPackLoading,
                uiState.catalogPackError, pack, viewModel::importCatalogPack, packFocus)).focusRequester(packRequester).focusable()) {
            DialogPanel(stringResource(R.string.settings_catalog_pack_import), viewModel::dismissCatalogPack) {
                Text(
                    when {
                        uiState.isCatalogPackLoading -> stringResource(R.string.settings_loading)
                        uiState.catalogPackError != null -> uiState.catalogPackError.orEmpty()
                        else -> stringResource(R.string.settings_catalog_pack_confirm, pack?.name.orEmpty(), pack?.catalogs?.size ?: 0)
                    },
                    color = TextSecondary
                )
                Spacer(Modifier.height(16.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Import shows only when a pack has loaded.
                    if (pack != null) DialogButton(stringResource(R.string.settings_import), packFocus.intValue == 0, Modifier) { viewModel.importCatalogPack(pack) }
                    DialogButton(stringResource(R.string.settings_cancel), pack == null || packFocus.intValue == 1, Modifier, viewModel::dismissCatalogPack)
                }
            }
            }
        }
        when (val d = dialog) {
            is SettingsDialog.Picker -> DialogPanel(d.title, { dialog = null }) {
                // The remote's keys go to the options while the picker shows; Back closes it (the panel).
                val optionsRequester = remember(d) { FocusRequester() }
                LaunchedEffect(d) { runCatching { optionsRequester.requestFocus() } }
                Column(Modifier.focusRequester(optionsRequester).verticalScroll(rememberScrollState())) {
                    d.options.forEach { (value, label) ->
                        FocusRow(focused = false, selected = value == d.selected, onClick = { d.onPick(value); dialog = null }) {
                            Text(label, color = TextPrimary)
                        }
                    }
                }
            }
            is SettingsDialog.Input -> InputDialog(d) { dialog = null }
            // The third callback opens the privacy page.
            SettingsDialog.CloudEmail -> CloudEmailPasswordDialog({ dialog = null }, viewModel::signInWithEmail) { openExternalUrl(context, "https://streamapp.example/privacy") }
            is SettingsDialog.Confirm -> {
                // Keyed on the dialog, so each new confirmation starts with Confirm focused.
                val confirmFocus = remember(d) { mutableIntStateOf(0) }
                val confirmRequester = remember(d) { FocusRequester() }
                LaunchedEffect(d) { runCatching { confirmRequester.requestFocus() } }
                // The key handler moves confirmFocus and either closes the dialog or confirms and
                // then closes.
                Box(Modifier.onPreviewKeyEvent(CatalogPackDeleteKeyHandler({ dialog = null }, { d.onConfirm(); dialog = null }, confirmFocus))
                    .focusRequester(confirmRequester).focusable()) {
                    DialogPanel(d.title, { dialog = null }) {
                        if (d.text.isNotEmpty()) Text(d.text, color = TextSecondary)
                        Spacer(Modifier.height(16.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            DialogButton(stringResource(R.string.settings_confirm), confirmFocus.intValue == 0, Modifier) { d.onConfirm(); dialog = null }
                            DialogButton(stringResource(R.string.settings_cancel), confirmFocus.intValue == 1, Modifier) { dialog = null }
                        }
                    }
                }
            }
            null -> Unit
        }
        // While a pairing code exists its dialog shows. Switching to email cancels pairing first,
        // then opens the email dialog.
        uiState.cloudPairCode?.let { code ->
            CloudPairDialog(code, viewModel::cancelCloudAuth) { viewModel.cancelCloudAuth(); dialog = SettingsDialog.CloudEmail }
        }
        val message = uiState.message
        // The toast shows only while a message exists. Its text is resolved in the app's language,
        // and the type defaults to INFO.
        Toast(
            message = message?.let { settingsMessageText(context, it) }.orEmpty(),
            type = uiState.messageType ?: ToastType.INFO,
            visible = message != null,
            onDismiss = viewModel::dismissMessage
        )
    }
}

/** The text of [message] in the app's language. */
internal fun settingsMessageText(context: android.content.Context, message: SettingsMessage): String = when (message) {
    is SettingsMessage.Res -> context.getString(message.resId, *message.args.toTypedArray())
    is SettingsMessage.Text -> message.text
}

/**
 * Any id not listed, accounts included, gets the accounts title.
 */
@Composable
private fun sectionTitle(section: String): String = stringResource(
    when (section) {
        "general" -> R.string.settings_section_general
        "playback" -> R.string.settings_section_playback
        "subtitles" -> R.string.settings_section_subtitles
        "ai_subtitles" -> R.string.settings_section_ai_subtitles
        "stream_integrations" -> R.string.settings_section_stream_integrations
        "stremio" -> R.string.settings_section_addons
        "catalogs" -> R.string.settings_section_catalogs
        "iptv" -> R.string.settings_section_iptv
        "home_server" -> R.string.settings_section_home_server
        "plugins" -> R.string.settings_section_plugins
        else -> R.string.settings_section_accounts
    }
)

/**
 * Any mode other than PARALLEL is titled sequential.
 */
@Composable
private fun modeTitle(mode: StreamSearchMode): String =
    stringResource(if (mode == StreamSearchMode.PARALLEL) R.string.settings_stream_parallel else R.string.settings_stream_sequential)

/**
 * Only this one id gets its own title; every other id gets the IPTV VOD title.
 */
@Composable
private fun integrationTitle(id: String): String =
    if (id == "TELEGRAM") stringResource(R.string.settings_integration_telegram) else stringResource(R.string.settings_integration_iptv_vod)

/** The row of preference [id] (the ids the key handler's Enter uses). */
private fun preferenceRow(
    id: Int,
    s: SettingsUiState,
    vm: SettingsViewModel,
    context: android.content.Context,
    picker: (Int, List<Pair<String, String>>, String, (String) -> Unit) -> Unit,
    input: (Int, List<Int>, List<String>, (List<String>) -> Unit) -> Unit,
    showQualityFilters: MutableState<Boolean>,
    aiKeyServerUrl: String?,
): PreferenceRow {
    // Resolves a string resource through the context passed in, so no composition is needed.
    fun t(res: Int) = context.getString(res)
    val on = t(R.string.settings_on)
    val off = t(R.string.settings_off)
    // Opens the language picker for one setting, with its current code marked.
    fun languages(selected: String, onPick: (String) -> Unit, title: Int) = picker(title, LANGUAGES, selected, onPick)
    // A code that is not in LANGUAGES shows the off text.
    fun label(code: String) = LANGUAGES.firstOrNull { it.first == code }?.second ?: off
    // The ids are not in numeric order, and any id not listed falls to the watchlist-on-home row.
    // Rows with a value cycle it or open a picker or input; rows with checked flip the flag.
    return when (id) {
        0 -> PreferenceRow(t(R.string.settings_content_language), label(s.contentLanguage)) { languages(s.contentLanguage, vm::setContentLanguage, R.string.settings_content_language) }
        1 -> PreferenceRow(t(R.string.settings_subtitle_language), label(s.subtitleLanguage)) { languages(s.subtitleLanguage, vm::setSubtitleLanguage, R.string.settings_subtitle_language) }
        2 -> PreferenceRow(t(R.string.settings_secondary_subtitle_language), label(s.secondarySubtitleLanguage)) {
            languages(s.secondarySubtitleLanguage, vm::setSecondarySubtitleLanguage, R.string.settings_secondary_subtitle_language)
        }
        3 -> PreferenceRow(t(R.string.settings_audio_language), label(s.audioLanguage)) { languages(s.audioLanguage, vm::setAudioLanguage, R.string.settings_audio_language) }
        // Rows given a view-model method reference move that setting to its next value on each
        // press.
        4 -> PreferenceRow(t(R.string.settings_subtitle_size), "${s.subtitleSize}%", null, vm::cycleSubtitleSize)
        5 -> PreferenceRow(t(R.string.settings_subtitle_color), s.subtitleColor, null, vm::cycleSubtitleColor)
        6 -> PreferenceRow(t(R.string.settings_subtitle_offset), "${s.subtitleOffset}%", null, vm::cycleSubtitleOffset)
        7 -> PreferenceRow(t(R.string.settings_subtitle_style), s.subtitleStyle, null, vm::cycleSubtitleStyle)
        42 -> PreferenceRow(t(R.string.settings_subtitle_font), s.subtitleFont, null, vm::cycleSubtitleFont)
        8 -> PreferenceRow(t(R.string.settings_subtitle_stylized), null, s.subtitleStylized, vm::toggleSubtitleStylized)
        9 -> PreferenceRow(t(R.string.settings_filter_subtitles), null, s.filterSubtitlesByLanguage) { vm.setFilterSubtitlesByLanguage(!s.filterSubtitlesByLanguage) }
        45 -> PreferenceRow(t(R.string.settings_forced_subtitles), null, s.useForcedSubtitles) { vm.setUseForcedSubtitles(!s.useForcedSubtitles) }
        10 -> PreferenceRow(t(R.string.settings_auto_play_next), null, s.autoPlayNext) { vm.setAutoPlayNext(!s.autoPlayNext) }
        11 -> PreferenceRow(t(R.string.settings_auto_play_single), null, s.autoPlaySingleSource) { vm.setAutoPlaySingleSource(!s.autoPlaySingleSource) }
        12 -> PreferenceRow(t(R.string.settings_auto_play_min_quality), s.autoPlayMinQuality, null, vm::cycleAutoPlayMinQuality)
        43 -> PreferenceRow(t(R.string.settings_auto_play_max_quality), s.autoPlayMaxQuality, null, vm::cycleAutoPlayMaxQuality)
        44 -> PreferenceRow(t(R.string.settings_auto_play_max_size), s.autoPlayMaxSize, null, vm::cycleAutoPlayMaxSize)
        13 -> PreferenceRow(t(R.string.settings_trailer_auto_play), null, s.trailerAutoPlay) { vm.setTrailerAutoPlay(!s.trailerAutoPlay) }
        14 -> PreferenceRow(t(R.string.settings_trailer_sound), null, s.trailerSoundEnabled) { vm.setTrailerSoundEnabled(!s.trailerSoundEnabled) }
        15 -> PreferenceRow(t(R.string.settings_frame_rate), s.frameRateMatchingMode, null, vm::cycleFrameRateMatchingMode)
        16 -> PreferenceRow(t(R.string.settings_quality_filters), s.qualityFilters.size.toString()) { showQualityFilters.value = true }
        17 -> PreferenceRow(t(R.string.settings_card_layout), t(if (s.cardLayoutLandscape) R.string.settings_landscape else R.string.settings_poster), null, vm::toggleCardLayoutMode)
        18 -> PreferenceRow(t(R.string.settings_ui_mode), t(R.string.settings_ui_mode_auto)) {
            picker(R.string.settings_ui_mode, listOf("auto" to t(R.string.settings_ui_mode_auto)), "auto") {}
        }
        19 -> PreferenceRow(t(R.string.settings_skip_profile), null, s.skipProfileSelection) { vm.setSkipProfileSelection(!s.skipProfileSelection) }
        20 -> PreferenceRow(t(R.string.settings_oled_black), null, s.oledBlackBackground) { vm.setOledBlackBackground(!s.oledBlackBackground) }
        21 -> PreferenceRow(t(R.string.settings_clock_format), s.clockFormat, null, vm::cycleClockFormat)
        22 -> PreferenceRow(t(R.string.settings_show_budget), null, s.showBudget) { vm.setShowBudget(!s.showBudget) }
        41 -> PreferenceRow(t(R.string.settings_episode_ratings), null, s.showEpisodeRatings) { vm.setShowEpisodeRatings(!s.showEpisodeRatings) }
        46 -> PreferenceRow(t(R.string.settings_anime_structure), s.animeStructuringStyle, null, vm::cycleAnimeStructuringStyle)
        36 -> PreferenceRow(t(R.string.settings_smooth_scrolling), null, s.smoothScrolling) { vm.setSmoothScrolling(!s.smoothScrolling) }
        23 -> PreferenceRow(t(R.string.settings_spoiler_blur), null, s.spoilerBlurEnabled) { vm.setSpoilerBlurEnabled(!s.spoilerBlurEnabled) }
        24 -> PreferenceRow(t(R.string.settings_accent_color), s.accentColor, null, vm::cycleAccentColor)
        // DNS options use each name as both value and label.
        25 -> PreferenceRow(t(R.string.settings_dns), s.dnsProvider) {
            picker(R.string.settings_dns, DNS_PROVIDERS.map { it to it }, s.dnsProvider, vm::setDnsProvider)
        }
        26 -> PreferenceRow(t(R.string.settings_loading_stats), null, s.showLoadingStats) { vm.setShowLoadingStats(!s.showLoadingStats) }
        // A blank user agent shows the off text.
        35 -> PreferenceRow(t(R.string.settings_user_agent), s.customUserAgent.ifBlank { off }) {
            input(R.string.settings_user_agent, listOf(R.string.settings_user_agent), listOf(s.customUserAgent)) { vm.setCustomUserAgent(it[0]) }
        }
        27 -> PreferenceRow(t(R.string.settings_volume_boost), "+${s.volumeBoost} dB", null, vm::cycleVolumeBoost)
        28 -> PreferenceRow(t(R.string.settings_ai_enabled), null, s.subtitleAiEnabled) { vm.setSubtitleAiEnabled(!s.subtitleAiEnabled) }
        29 -> PreferenceRow(t(R.string.settings_ai_model), s.subtitleAiModel.ifBlank { off }) {
            picker(R.string.settings_ai_model, AI_MODELS.map { it to it }, s.subtitleAiModel, vm::setSubtitleAiModel)
        }
        // A set key shows only its last four characters after a mask: a key ending in 1234 shows
        // ••••1234.
        32 -> PreferenceRow(t(R.string.settings_ai_key), if (s.subtitleAiApiKey.isBlank()) off else "••••" + s.subtitleAiApiKey.takeLast(4)) {
            input(R.string.settings_ai_key, listOf(R.string.settings_ai_key), listOf(s.subtitleAiApiKey)) { vm.setSubtitleAiApiKey(it[0]) }
        }
        // Shows the key server's address while one runs; a press starts the server.
        33 -> PreferenceRow(t(R.string.settings_ai_key_server), aiKeyServerUrl ?: off, null, vm::startAiKeyServer)
        30 -> PreferenceRow(t(R.string.settings_ai_auto_select), null, s.subtitleAiAutoSelect) { vm.setSubtitleAiAutoSelect(!s.subtitleAiAutoSelect) }
        38 -> PreferenceRow(t(R.string.settings_ai_best_match), null, s.subtitleAiFindBestMatch) { vm.setSubtitleAiFindBestMatch(!s.subtitleAiFindBestMatch) }
        48 -> PreferenceRow(t(R.string.settings_hearing_sync), null, s.subtitleHearingSync) { vm.setSubtitleHearingSync(!s.subtitleHearingSync) }
        39 -> PreferenceRow(t(R.string.settings_subtitle_preload), null, s.subtitlePreloadEnabled) { vm.setSubtitlePreloadEnabled(!s.subtitlePreloadEnabled) }
        40 -> PreferenceRow(t(R.string.settings_dolby_vision), null, s.dolbyVisionCompatEnabled) { vm.setDolbyVisionCompatEnabled(!s.dolbyVisionCompatEnabled) }
        31 -> PreferenceRow(t(R.string.settings_remove_hi), null, s.subtitleRemoveHearingImpaired) { vm.setSubtitleRemoveHearingImpaired(!s.subtitleRemoveHearingImpaired) }
        34 -> PreferenceRow(t(R.string.settings_trailer_delay), "${s.trailerDelay} s", null, vm::cycleTrailerDelay)
        47 -> PreferenceRow(t(R.string.settings_guide_rows), s.guideRowCount.toString(), null, vm::cycleGuideRowCount)
        37 -> PreferenceRow(t(R.string.settings_trailer_in_cards), null, s.trailerInCards) { vm.setTrailerInCards(!s.trailerInCards) }
        49 -> PreferenceRow(t(R.string.settings_netflix_home), null, s.netflixHomeStyle) { vm.setNetflixHomeStyle(!s.netflixHomeStyle) }
        else -> PreferenceRow(t(R.string.settings_watchlist_on_home), null, s.watchlistOnHome) { WatchlistOnHomeSetter(vm)(!s.watchlistOnHome) }
    }
}

/**
 * Indexes into the screen's flags list. Each flag is a dialog the key handler can ask for.
 */
private const val F_USER_AGENT = 0
private const val F_AI_MODEL = 1
private const val F_AI_KEY = 2
private const val F_IPTV = 3
private const val F_STALKER = 4
private const val F_HOME_SERVER = 5
private const val F_PLEX = 6
private const val F_CATALOG = 7
private const val F_PACK = 8
private const val F_RENAME = 9
private const val F_DELETE_PACK = 10
private const val F_COMMUNITY = 11
private const val F_CUSTOM_ADDON = 12
private const val F_CLOUD_OUT = 13
private const val F_TRAKT_OUT = 14
private const val F_MDBLIST_OUT = 15
private const val F_CREDITS = 16
/**
 * The size of flags; it must stay one more than the highest flag index.
 */
private const val FLAG_COUNT = 17
/**
 * The size of textStates; the key handler uses slots 0 to 11.
 */
private const val TEXT_COUNT = 12
/**
 * The same field order as the home server rows: url, name, user, password.
 */
private val HOME_SERVER_FIELDS = listOf(R.string.settings_home_server_url, R.string.settings_home_server_name,
    R.string.settings_home_server_user, R.string.settings_home_server_password)

/**
 * Opens the playlist editor on the playlist at [index] (-1 a new one). The panel hooks learn which
 * playlists are edited; in a panel-managed session a new playlist comes from the panel sign-in in
 * connect mode instead of the dialog.
 */
private fun openIptvEditor(playlists: List<com.zenvaria.tv.data.repository.IptvPlaylistEntry>, index: Int, open: (Int) -> Unit) {
    // PanelHooks gets the playlist list and the editor index before anything opens.
    PanelHooks.setCurrentPlaylists(playlists)
    PanelHooks.setPlaylistEditorIndex(index)
    // A new playlist in a panel-managed session goes to PanelHooks. An edit, or a new playlist in
    // any other session, opens the app's editor through open.
    if (index < 0 && PanelHooks.isPanelManagedSession()) PanelHooks.handlePlaylistEditorOpen() else open(index)
}

/**
 * (code, label) pairs; label() looks codes up here.
 */
private val LANGUAGES = listOf("" to "Off", "en" to "English", "de" to "Deutsch", "fr" to "Français", "es" to "Español", "it" to "Italiano", "pt" to "Português", "nl" to "Nederlands")
private val DNS_PROVIDERS = listOf("System", "Cloudflare", "Google", "Quad9")
/**
 * The model picker's values and labels are the enum's names.
 */
private val AI_MODELS = com.zenvaria.tv.ui.screens.player.subtitles.SubtitleAiModel.entries.map { it.name }

@Composable
private fun ScrollingRows(scrollState: ScrollState, content: @Composable () -> Unit) {
    // Rows scroll together under the given state, 6dp apart.
    Column(Modifier.fillMaxSize().verticalScroll(scrollState), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        content()
        // Space after the last row, so the row can scroll clear of the bottom edge.
        Spacer(Modifier.height(48.dp))
    }
}

/** A row that shows focus both as the key handler's index and as real (D-pad or touch) focus. */
@Composable
private fun FocusRow(
    focused: Boolean,
    selected: Boolean = false,
    onClick: (() -> Unit)? = null,
    content: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit
) {
    // Real focus of this row or of anything inside it.
    var hasFocus by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    // Lit by either the key handler's index or real focus, so a row also lights when touch or
    // default navigation focuses it.
    val lit = focused || hasFocus
    // onFocusChanged sits before clickable or focusable in the chain so it sees their focus. Rows
    // without onClick are still made focusable.
    Row(
        Modifier.fillMaxWidth()
            .background(if (lit) Color.White.copy(alpha = 0.14f) else if (selected) Color.White.copy(alpha = 0.07f) else Color.Transparent, shape)
            .then(if (lit) Modifier.border(1.5.dp, Color.White, shape) else Modifier)
            .onFocusChanged { hasFocus = it.hasFocus }
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier.focusable())
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        content = content
    )
}

/** A preference row: its value on the right, or a switch state when [checked] is not null. */
@Composable
private fun ValueRow(title: String, value: String?, checked: Boolean?, focused: Boolean, onClick: () -> Unit) {
    FocusRow(focused = focused, onClick = onClick) {
        Text(title, Modifier.weight(1f), style = ZenvariaTypography.body, color = TextPrimary)
        // checked wins over value; with both null only the title shows.
        when {
            checked != null -> Text(stringResource(if (checked) R.string.settings_on else R.string.settings_off),
                color = if (checked) Color(0xFF2ECC71) else TextSecondary, fontSize = 14.sp)
            value != null -> Text(value, color = TextSecondary, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

@Composable
private fun ChoiceChip(label: String, selected: Boolean, focused: Boolean = false, onClick: () -> Unit) {
    val shape = RoundedCornerShape(8.dp)
    // selected sets the fill and focused adds a white border, so both can show at once.
    Box(
        Modifier.background(if (selected) Color.White.copy(alpha = 0.22f) else Color.White.copy(alpha = 0.06f), shape)
            .then(if (focused) Modifier.border(1.5.dp, Color.White, shape) else Modifier)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp)
    ) { Text(label, color = TextPrimary, fontSize = 13.sp) }
}

/** A small icon button of a list row; [isFocused] is the key handler's highlight. */
@Composable
fun CatalogActionChip(icon: ImageVector, isFocused: Boolean, onClick: () -> Unit) =
    CatalogActionChip(icon = icon, focused = isFocused, danger = false, onClick = onClick)

/** A small icon button of a list row; [danger] marks a delete. */
@Composable
fun CatalogActionChip(icon: ImageVector, focused: Boolean, danger: Boolean = false, label: String? = null, onClick: () -> Unit) {
    val shape = RoundedCornerShape(8.dp)
    Box(
        Modifier.size(34.dp)
            .background(if (focused) Color.White else Color.White.copy(alpha = 0.08f), shape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // Focus turns the chip white with a black icon, and that tint overrides the danger tint.
        Icon(icon, contentDescription = label, tint = if (focused) Color.Black else if (danger) Pink else TextPrimary, modifier = Modifier.size(18.dp))
    }
}

/** The stored key of a catalogue row's card layout. */
fun catalogueLayoutRowKey(catalog: CatalogConfig): String = catalog.catalogueLayoutRowKey()

/** The catalogs list key: the catalog id (ids are unique in the list). */
fun catalogKey(index: Int?, catalog: CatalogConfig): Any = catalog.id

/**
 * One catalog row: title and source, then the actions rename, up, down, copy URL, unpack (pack
 * members only), delete, and the card layout switch.
 */
@Composable
fun TvCatalogSettingsRow(
    catalog: CatalogConfig,
    index: Int,
    isFocused: Boolean,
    focusedAction: Int,
    canManage: Boolean,
    showCheckbox: Boolean,
    layoutMode: CardLayoutMode,
    onRename: (CatalogConfig) -> Unit,
    onMoveUp: (CatalogConfig) -> Unit,
    onMoveDown: (CatalogConfig) -> Unit,
    onUnpack: (CatalogConfig) -> Unit,
    onDelete: (CatalogConfig) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    Column {
        // showCheckbox only adds the pack name caption above the row.
        if (showCheckbox) {
            Text(catalog.getEffectivePackName(), style = ZenvariaTypography.caption, color = TextSecondary, modifier = Modifier.padding(start = 4.dp, top = 6.dp))
        }
        FocusRow(focused = isFocused) {
            // Dragging the title column moves the catalog. The detector gets both move callbacks,
            // down first.
            Column(Modifier.weight(1f).pointerInput(catalog.id) { detectCatalogDrag(catalog, onMoveDown, onMoveUp) }) {
                Text(catalog.title, color = TextPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(catalog.sourceUrl ?: catalog.sourceType.name, style = ZenvariaTypography.caption, color = TextSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // Action indexes: 0 rename, 1 up, 2 down, 3 copy URL, 4 unpack, 5 delete.
            CatalogActionChip(Icons.Default.Edit, focused = focusedAction == 0) { onRename(catalog) }
            CatalogActionChip(Icons.Default.ArrowUpward, focused = focusedAction == 1) { onMoveUp(catalog) }
            CatalogActionChip(Icons.Default.ArrowDownward, focused = focusedAction == 2) { onMoveDown(catalog) }
            CatalogActionChip(Icons.Default.ContentCopy, focused = focusedAction == 3) { copyCatalogUrl(context, catalog) }
            // Unpack appears only for members of a bulk-deletable pack; other rows have no action
            // 4.
            if (catalog.packId != null && catalog.isBulkDeletablePack()) {
                CatalogActionChip(Icons.Default.UnfoldMore, focused = focusedAction == 4) { onUnpack(catalog) }
            }
            CatalogActionChip(Icons.Default.Delete, focused = focusedAction == 5, danger = true) { onDelete(catalog) }
            // The layout switch has no action index, so the key handler never lights it. Its
            // toggle runs in a coroutine.
            CatalogActionChip(Icons.Default.ViewAgenda, focused = false) {
                scope.launch { toggleCatalogueLayout(catalog, context) }
            }
            Text(layoutMode.name.lowercase(), color = TextSecondary, fontSize = 12.sp)
        }
    }
}

@Composable
private fun CatalogsSection(
    uiState: SettingsUiState,
    viewModel: SettingsViewModel,
    focusedIndex: Int,
    focusedAction: Int,
    onRow: (Int) -> Unit,
    input: (Int, List<Int>, List<String>, (List<String>) -> Unit) -> Unit,
    onDeletePack: (String, String) -> Unit,
) {
    val catalogs = uiState.catalogs
    val listState = rememberLazyListState()
    val context = LocalContext.current
    // Each row's stored layout, followed as the layout button changes it.
    val layoutModes = catalogs.associate { c -> c.catalogueLayoutRowKey().let { it to rememberCatalogueRowLayoutMode(it) } }
    // Selected catalog ids, kept across compositions and handed to the row content.
    val selectedIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    // Row content shared by every catalog item. Rows 0–2 are fixed, so catalog i sits at row 3 +
    // i.
    val rowContent = CatalogItemContent(
        items = catalogs,
        focusedIndex = focusedIndex,
        catalogs = catalogs,
        focusedActionIndex = focusedAction,
        layoutModes = layoutModes,
        onRenameCatalog = { c ->
            onRow(3 + catalogs.indexOf(c))
            if (c.sourceType != CatalogSourceType.YOUTUBE) {
                // A catalog of the excluded source type gets focus but no rename dialog.
                input(R.string.settings_catalog_rename, listOf(R.string.settings_catalog_title), listOf(c.title)) { viewModel.renameCatalog(c.id, it[0]) }
            }
        },
        onMoveCatalogUp = { viewModel.moveCatalogUp(it.id) },
        onMoveCatalogDown = { viewModel.moveCatalogDown(it.id) },
        onUnpackCatalog = { viewModel.unpackCatalog(it.id) },
        onDeleteCatalog = { c ->
            if (c.isBulkDeletablePack()) onDeletePack(c.getEffectivePackId().orEmpty(), c.getEffectivePackName())
            else viewModel.removeCatalog(c.id)
        },
        selectedIds = selectedIds
    )
    // Only catalog rows (3 and up) drive the scroll; the three fixed rows leave it where it is.
    LaunchedEffect(focusedIndex) { if (focusedIndex > 2) scrollFocusedCatalogIntoView(focusedIndex, catalogs, listState) }
    LazyColumn(Modifier.fillMaxSize(), state = listState, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        item {
            ValueRow(stringResource(R.string.settings_catalog_add), null, null, focusedIndex == 0) {
                onRow(0)
                input(R.string.settings_catalog_add, listOf(R.string.settings_catalog_url, R.string.settings_catalog_title), listOf("", "")) {
                    viewModel.addCatalog(it[0], it[1])
                }
            }
        }
        item {
            ValueRow(stringResource(R.string.settings_catalog_pack_import), null, null, focusedIndex == 1) {
                onRow(1)
                input(R.string.settings_catalog_pack_import, listOf(R.string.settings_catalog_url), listOf("")) { viewModel.loadCatalogPack(it[0]) }
            }
        }
        item {
            // The built-in collections switch is fixed row 2.
            ValueRow(stringResource(R.string.settings_built_in_collections), null, uiState.builtInCollectionsEnabled, focusedIndex == 2) {
                onRow(2); viewModel.toggleBuiltInCollections()
            }
        }
        // Keyed by catalog id, so rows keep their state as catalogs move.
        items(catalogs.size, key = CatalogItemKey({ i, c -> catalogKey(i, c as CatalogConfig) }, catalogs), contentType = CatalogContentTypeLambda(catalogs)) { i ->
            rowContent(this, i)
        }
    }
}

@Composable
private fun AccountsRows(
    uiState: SettingsUiState,
    viewModel: SettingsViewModel,
    rowFocused: (Int) -> Boolean,
    onRow: (Int) -> Unit,
    input: (Int, List<Int>, List<String>, (List<String>) -> Unit) -> Unit,
    onCloudEmail: () -> Unit,
    onNavigateToTelegramSettings: () -> Unit,
    onCredits: () -> Unit,
    confirm: (String, () -> Unit) -> Unit,
) {
    val context = LocalContext.current
    val connected = stringResource(R.string.settings_connected)
    val notConnected = stringResource(R.string.settings_not_connected)
    // Row 0: a connected account asks to disconnect. Otherwise the value shows the pairing code
    // while one exists, and a press starts pairing.
    ValueRow(stringResource(R.string.settings_cloud_account),
        if (uiState.isLoggedIn) connected else uiState.cloudPairCode?.let { stringResource(R.string.settings_pair_code, it) } ?: notConnected, null, rowFocused(0)) {
        onRow(0)
        if (uiState.isLoggedIn) confirm(context.getString(R.string.settings_cloud_disconnect), viewModel::disconnectCloud) else viewModel.startCloudAuth()
    }
    // The email sign-in row has no row number and is never key-focused, so the handler's numbering
    // skips it.
    if (!uiState.isLoggedIn) {
        ValueRow(stringResource(R.string.settings_cloud_email_sign_in), null, null, false, onCloudEmail)
    }
    // Connected, the pending device code with its verification address, or not connected.
    val trakt = when {
        uiState.isTraktAuthenticated -> connected
        uiState.traktDeviceCode != null -> stringResource(R.string.settings_trakt_code, uiState.traktDeviceCode.userCode, uiState.traktDeviceCode.verificationUrl)
        else -> notConnected
    }
    ValueRow("Trakt", trakt, null, rowFocused(1)) {
        onRow(1)
        // Disconnects with confirmation when connected, cancels while polling, and otherwise
        // starts sign-in.
        when {
            uiState.isTraktAuthenticated -> confirm(context.getString(R.string.settings_trakt_disconnect), viewModel::disconnectTrakt)
            uiState.isTraktPolling -> viewModel.cancelTraktAuth()
            else -> viewModel.startTraktAuth()
        }
    }
    ValueRow("MDBList", if (uiState.isMdbListConnected) connected else notConnected, null, rowFocused(2)) {
        onRow(2)
        // A connected key asks to disconnect; otherwise a press asks for the key.
        if (uiState.isMdbListConnected) confirm(context.getString(R.string.settings_mdblist_disconnect), viewModel::disconnectMdbList)
        else input(R.string.settings_mdblist_key, listOf(R.string.settings_mdblist_key), listOf("")) { viewModel.connectMdbList(it[0]) }
    }
    val simkl = when {
        uiState.isSimklConnected -> connected
        uiState.simklUserCode != null -> stringResource(R.string.settings_trakt_code, uiState.simklUserCode, uiState.simklVerificationUrl.orEmpty())
        else -> notConnected
    }
    ValueRow("Simkl", simkl, null, rowFocused(3)) {
        onRow(3)
        // Connected or still polling both end in a disconnect; otherwise sign-in starts.
        if (uiState.isSimklConnected || uiState.isSimklPolling) viewModel.disconnectSimkl() else viewModel.startSimklAuth()
    }
    val readModeSetter = SettingsCallbackAdapter(viewModel, 0)
    // Read-mode rows 4 to 6, one per tracked feature. A press stores the mode nextTrackingMode
    // gives.
    listOf(
        Triple(TrackingFeature.WATCHLIST, uiState.trackingWatchlistReadMode, R.string.settings_read_watchlist),
        Triple(TrackingFeature.CONTINUE_WATCHING, uiState.trackingContinueReadMode, R.string.settings_read_continue),
        Triple(TrackingFeature.WATCHED, uiState.trackingWatchedReadMode, R.string.settings_read_watched),
    ).forEachIndexed { i, (feature, mode, title) ->
        ValueRow(stringResource(title), mode.name.lowercase(), null, rowFocused(4 + i)) {
            onRow(4 + i); readModeSetter(feature, nextTrackingMode(mode, uiState))
        }
    }
    val writeSetter = SettingsCallbackAdapter(viewModel, 1)
    ValueRow(stringResource(R.string.settings_write_trakt), null, uiState.trackingWriteToTrakt, rowFocused(7)) {
        // The write switches at rows 7 and 8 change only while their service is connected;
        // otherwise a press just moves focus.
        onRow(7); if (uiState.isTraktAuthenticated) writeSetter(SyncProvider.TRAKT, !uiState.trackingWriteToTrakt)
    }
    ValueRow(stringResource(R.string.settings_write_simkl), null, uiState.trackingWriteToSimkl, rowFocused(8)) {
        onRow(8); if (uiState.isSimklConnected) writeSetter(SyncProvider.SIMKL, !uiState.trackingWriteToSimkl)
    }
    ValueRow(stringResource(R.string.settings_telegram), null, null, rowFocused(9)) { onRow(9); onNavigateToTelegramSettings() }
    // Row 10 exists only when DiscordRpcManager reports support; otherwise index 10 has no row.
    if (DiscordRpcManager.isSupported) {
        val discordLoggedIn by DiscordRpcManager.isLoggedInFlow.collectAsState()
        ValueRow("Discord", if (discordLoggedIn) connected else notConnected, null, rowFocused(10)) {
            onRow(10); if (discordLoggedIn) DiscordRpcManager.logout() else DiscordRpcManager.login(context)
        }
    }
    ValueRow(stringResource(R.string.settings_cloud_sync_now), null, null, rowFocused(11)) { onRow(11); viewModel.forceCloudSyncNow() }
    ValueRow(stringResource(R.string.settings_check_updates), null, null, rowFocused(12)) {
        onRow(12)
        // Installs a downloaded update when one is ready; otherwise checks for one.
        if (uiState.updateStatus is UpdateStatus.ReadyToInstall) viewModel.installAppUpdateOrRequestPermission() else viewModel.checkForAppUpdates(true, true)
    }
    ValueRow(stringResource(R.string.settings_diagnostics), null, uiState.diagnosticsSharingEnabled, rowFocused(13)) {
        onRow(13); DiagnosticsSharingSetter(viewModel)(!uiState.diagnosticsSharingEnabled)
    }
    // Rows 14 and 15 open external pages.
    ValueRow(stringResource(R.string.settings_privacy), null, null, rowFocused(14)) { onRow(14); openExternalUrl(context, "https://streamapp.example/privacy") }
    ValueRow(stringResource(R.string.settings_delete_account), null, null, rowFocused(15)) { onRow(15); openExternalUrl(context, "https://auth.streamapp.example/delete") }
    ValueRow(stringResource(R.string.settings_credits), null, null, rowFocused(16)) {
        onRow(16); onCredits()
    }
    ValueRow(stringResource(R.string.settings_usage_statistics), null, uiState.usageStatisticsEnabled, rowFocused(17)) {
        onRow(17); UsageStatisticsSetter(viewModel)(!uiState.usageStatisticsEnabled)
    }
}

@Composable
private fun QualityFiltersDialog(
    filters: List<QualityFilterConfig>,
    viewModel: SettingsViewModel,
    input: (Int, List<Int>, List<String>, (List<String>) -> Unit) -> Unit,
    onDismiss: () -> Unit
) {
    // The footer starts focused, and the filter index and action start at 0.
    val footerFocused = remember { mutableStateOf(true) }
    val selectedFilterIndex = remember { mutableIntStateOf(0) }
    val selectedFilterAction = remember { mutableIntStateOf(0) }
    // Opens the filter form. With a null filter the form starts with this device's name and an
    // empty pattern, and it saves as new (null id).
    val edit: (QualityFilterConfig?) -> Unit = { f ->
        input(R.string.settings_quality_filter_edit, listOf(R.string.settings_quality_filter_device, R.string.settings_quality_filter_pattern),
            listOf(f?.deviceName ?: viewModel.deviceName(), f?.regexPattern.orEmpty())) { viewModel.saveQualityFilter(f?.id, it[0], it[1]) }
    }
    DialogPanel(stringResource(R.string.settings_quality_filters), onDismiss) {
        // The list has a fixed height of 260dp, so long filter lists scroll inside the dialog.
        LazyColumn(Modifier.height(260.dp)) {
            qualityFilterRows(filters, viewModel::toggleQualityFilter, edit, viewModel::deleteQualityFilter, footerFocused, selectedFilterIndex, selectedFilterAction, this)
        }
        if (filters.isEmpty()) Text(stringResource(R.string.settings_quality_filters_empty), color = TextSecondary)
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Add is always drawn focused and Close never is.
            DialogButton(stringResource(R.string.settings_quality_filter_add), true, Modifier) { edit(null) }
            DialogButton(stringResource(R.string.settings_close), false, Modifier, onDismiss)
        }
    }
}

/** The quality filter rows of the filters dialog (a lazy-list body). */
fun qualityFilterRows(
    items: List<*>,
    onToggle: Function1<*, *>,
    onEdit: Function1<*, *>,
    onDelete: Function1<*, *>,
    isFooterFocused: MutableState<*>,
    selectedFilterIndex: MutableIntState,
    selectedFilterAction: MutableIntState,
    scope: LazyListScope
): Any {
    // The arguments are untyped. The casts assume filters of QualityFilterConfig, callbacks that
    // each take one filter, and a Boolean footer state.
    @Suppress("UNCHECKED_CAST")
    val filters = items as List<QualityFilterConfig>
    @Suppress("UNCHECKED_CAST")
    scope.items(
        filters.size,
        contentType = QualityFiltersItemKey(filters),
        itemContent = QualityFiltersItemContent(
            filters,
            onToggle as (QualityFilterConfig) -> Unit,
            onEdit as (QualityFilterConfig) -> Unit,
            onDelete as (QualityFilterConfig) -> Unit,
            isFooterFocused as MutableState<Boolean>,
            selectedFilterIndex,
            selectedFilterAction
        )
    )
    // Returns Unit typed as Any, like the other list and callback bodies below.
    return Unit
}

/** The live groups of a playlist in the phone layout: tap hides or shows, a long press drags (a lazy-list body). */
fun reorderListContent(
    items: List<*>,
    playlistId: String,
    hiddenGroups: List<*>,
    reorderState: DragReorderState,
    onToggleHidden: Function1<*, *>,
    scope: LazyListScope
): Any {
    @Suppress("UNCHECKED_CAST")
    val groups = items as List<String>
    @Suppress("UNCHECKED_CAST")
    val content = ItemsIndexedItem(groups, playlistId, hiddenGroups as List<String>, reorderState, groups, onToggleHidden as (String) -> Unit)
    // Keyed by playlist id and group name together, so the same group name in two playlists gives
    // distinct keys.
    scope.items(
        groups.size,
        key = ItemsIndexedKey({ _, group -> PlaylistGroupKey.build(playlistId, group as String) }, groups),
        contentType = ItemsIndexedContentType(groups)
    ) { i -> content(this, i) }
    return Unit
}

/** The Stalker VOD or series categories of a portal in the phone layout (a lazy-list body). */
fun settingsListItems(categories: List<*>, hiddenForPortal: HashSet<*>, onToggleCategory: Function1<*, *>, scope: LazyListScope): Any {
    @Suppress("UNCHECKED_CAST")
    val content = StalkerCatalogItem(categories, hiddenForPortal as HashSet<String>, categories, onToggleCategory as (String) -> Unit)
    // Keyed by category id; the item content gets the hidden ids for this portal and the toggle.
    scope.items(
        categories.size,
        key = StalkerItemKeyLambda({ _, category -> (category as StalkerApi.StalkerCategory).id }, categories),
        contentType = StalkerItemNullKeyLambda(categories)
    ) { i -> content(this, i) }
    return Unit
}

/** A row's layout report to the focus tracker (an onGloballyPositioned body). */
fun trackItemPosition(tracker: SettingsFocusTracker, index: Int, coordinates: LayoutCoordinates): Any {
    // The tracker records the row's coordinates under its index.
    tracker.trackRow(index, coordinates)
    return Unit
}

/** A form of text fields; confirm hands their values on and closes it. */
@Composable
private fun InputDialog(d: SettingsDialog.Input, onDismiss: () -> Unit) {
    // Values by field index, refilled from initial for each new dialog.
    val values = remember(d) { mutableStateMapOf<Int, String>().apply { d.initial.forEachIndexed { i, v -> put(i, v) } } }
    // Focus goes to the first field whenever a dialog opens.
    val firstRequester = remember { androidx.compose.ui.focus.FocusRequester() }
    val confirmRequester = remember { FocusRequester() } // Down from the last field reaches the confirm button shown as focused
    LaunchedEffect(d) { runCatching { firstRequester.requestFocus() } }
    DialogPanel(d.title, onDismiss) {
        d.fields.forEachIndexed { i, label ->
            val focusedState = remember { mutableIntStateOf(0) }
            // A field is drawn focused while its own focus state is 1. Down from the last field
            // goes to Confirm.
            DialogField(label, values[i].orEmpty(), { values[i] = it },
                (if (i == 0) Modifier.focusRequester(firstRequester) else Modifier).focusProperties { if (i == d.fields.lastIndex) down = confirmRequester }.onFocusChanged(unnamed.IntStateCallback(focusedState, 26) as (androidx.compose.ui.focus.FocusState) -> Unit),
                focusedState.intValue == 1, isPin = false)
            Spacer(Modifier.height(10.dp))
        }
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Confirm collects one value per field, empty where nothing was entered, then closes.
            DialogButton(stringResource(R.string.settings_confirm), true, Modifier.focusRequester(confirmRequester)) {
                d.onConfirm(d.fields.indices.map { values[it].orEmpty() }); onDismiss()
            }
            DialogButton(stringResource(R.string.settings_cancel), false, Modifier, onDismiss)
        }
    }
}

// ----- Facade functions the compiled callbacks of the screen (unnamed glue classes) call -----

/** Text changes of the screen's form fields (playlist, portal, home server, catalog, key inputs). */
fun setText(state: MutableState<*>, text: String): Any {
    // Casts to a String state; the callers pass the text slots.
    @Suppress("UNCHECKED_CAST")
    (state as MutableState<String>).value = text
    return Unit
}

/** Focus of a form field, kept as whether it is focused. */
fun setFocused(state: MutableState<*>, focus: androidx.compose.ui.focus.FocusState): Any {
    // Stores isFocused, not hasFocus, so focus inside a child of the field does not count.
    @Suppress("UNCHECKED_CAST")
    (state as MutableState<Boolean>).value = focus.isFocused
    return Unit
}

/** Index changes of the screen's lists (sections, rows, sub-rows, dialogs, pickers, menus). */
fun onSectionIndexChanged(state: MutableIntState, index: Int): Any { state.intValue = index; return Unit }
/**
 * Each of these only writes the index; they differ only by name.
 */
fun onItemIndexChanged(state: MutableIntState, index: Int): Any { state.intValue = index; return Unit }
fun onSubItemIndexChanged(state: MutableIntState, index: Int): Any { state.intValue = index; return Unit }
fun onDialogIndexChanged(state: MutableIntState, index: Int): Any { state.intValue = index; return Unit }
fun onPickerIndexChanged(state: MutableIntState, index: Int): Any { state.intValue = index; return Unit }
fun onListIndexChanged(state: MutableIntState, index: Int): Any { state.intValue = index; return Unit }
fun onMenuIndexChanged(state: MutableIntState, index: Int): Any { state.intValue = index; return Unit }

/** A switch of an input dialog flips its value. */
fun onToggleFieldClick(field: ToggleField): Any {
    // Hands the opposite of the current value to the field's change callback; the field's value is
    // not set here.
    field.onValueChange(!field.value)
    return Unit
}

/** The tracking rows' read-mode choice (the same as [TrackingReadModeSetter]), through [SettingsCallbackAdapter]. */
fun onTrackingReadModeSelected(viewModel: SettingsViewModel, feature: TrackingFeature, mode: TrackingReadMode): Any {
    // Passes the feature and mode straight to the view model.
    viewModel.setTrackingReadMode(feature, mode)
    return Unit
}

/** The tracking rows' write-target switch (the same as [TrackingWriteTargetSetter]). */
fun onSyncProviderToggled(viewModel: SettingsViewModel, provider: SyncProvider, enabled: Boolean): Any {
    // Passes the provider and switch state straight to the view model.
    viewModel.setTrackingWriteTarget(provider, enabled)
    return Unit
}

/** Focus of an input dialog's field, kept as 1 (focused) or 0. */
fun onItemFocusChanged(state: MutableIntState, focus: androidx.compose.ui.focus.FocusState): Any {
    // 1 while focused and 0 otherwise; a field reads 1 as focused.
    state.intValue = if (focus.isFocused) 1 else 0
    return Unit
}

/**
 * Same as onItemFocusChanged.
 */
fun onSectionFocusChanged(state: MutableIntState, focus: androidx.compose.ui.focus.FocusState): Any = onItemFocusChanged(state, focus)
