/*
 * Turns D-pad, Enter and Escape key presses on the settings screen into focus moves and settings
 * actions. Focus sits in one of three zones (sidebar, section list, content), and within content a
 * row index plus a per-section action index pick the exact control. Every value it reads or
 * changes lives in Compose state owned by the screen and passed in, so each change here drives
 * recomposition there, while settings changes go to the view model. A key first passes touch,
 * modal and repeat filters; only key-down presses then reach the per-key, per-zone dispatch, which
 * returns true when it consumes the key.
 */
package com.zenvaria.tv.ui.screens.settings

import android.content.Context
import android.os.SystemClock
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.data.api.StalkerApi
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.data.model.StalkerCatalogKind
import com.zenvaria.tv.data.model.StreamSearchMode
import com.zenvaria.tv.data.model.getEffectivePackId
import com.zenvaria.tv.data.model.getEffectivePackName
import com.zenvaria.tv.data.model.isBulkDeletablePack
import com.zenvaria.tv.data.repository.sync.SyncProvider
import com.zenvaria.tv.data.repository.sync.TrackingFeature
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.topBarFocusedItem
import com.zenvaria.tv.ui.focus.ArvioDpadRepeatGate
import com.zenvaria.tv.ui.focus.isArvioDpadNavigationKey
import com.zenvaria.tv.ui.screens.details.discord.DiscordRpcManager
import com.zenvaria.tv.updater.UpdateStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Key handler that can be passed straight to a key-event modifier because it is itself a
 * (KeyEvent) -> Boolean function. Plain constructor values are fixed for this instance, so the
 * screen is expected to build a fresh one when lists, sections or callbacks change. The
 * state-holder parameters are not stored; they back the delegated properties below, so reads
 * always see the current value and writes update the screen's own state.
 */
internal class SettingsScreenKeyHandler(
    private val isTouchDevice: Boolean,
    private val dpadRepeatGate: ArvioDpadRepeatGate,
    private val sections: List<String>,
    private val stremioAddons: List<Addon>,
    private val isRtlLayoutDirection: Boolean,
    private val goBack: () -> Unit,
    private val iptvTabBarVisible: Boolean,
    private val viewModel: SettingsViewModel,
    private val maxSidebarIndex: Int,
    private val iptvCatalogKind: StalkerCatalogKind?,
    private val orderedLiveGroups: List<String>,
    private val sectionMaxIndex: (String) -> Int,
    private val hasProfile: Boolean,
    private val onSwitchProfile: () -> Unit,
    private val onNavigateToSearch: () -> Unit,
    private val onNavigateToHome: () -> Unit,
    private val onNavigateToTv: () -> Unit,
    private val onNavigateToWatchlist: () -> Unit,
    private val openContentLanguagePicker: () -> Unit,
    private val openSubtitlePicker: () -> Unit,
    private val openSecondarySubtitlePicker: () -> Unit,
    private val openAudioLanguagePicker: () -> Unit,
    private val openUiModeWarningDialog: () -> Unit,
    private val openDnsProviderPicker: () -> Unit,
    private val iptvCatalogCategories: List<StalkerApi.StalkerCategory>,
    private val openIptvCategories: (String) -> Unit,
    private val scope: CoroutineScope,
    private val onNavigateToTelegramSettings: () -> Unit,
    private val context: Context,
    hasBlockingModalState: State<Boolean>,
    sectionIndexState: MutableIntState,
    contentFocusIndexState: MutableIntState,
    iptvHeldGroupState: MutableState<String?>,
    showIptvCategoriesSettingsState: MutableState<Boolean>,
    settingsUiState: State<SettingsUiState>,
    iptvActionIndexState: MutableIntState,
    activeZoneState: MutableState<Zone>,
    integrationActionIndexState: MutableIntState,
    addonActionIndexState: MutableIntState,
    catalogActionIndexState: MutableIntState,
    sidebarFocusIndexState: MutableIntState,
    isSidebarFocusedState: MutableState<Boolean>,
    showQualityFiltersModalState: MutableState<Boolean>,
    showCustomUserAgentDialogState: MutableState<Boolean>,
    showAiModelDialogState: MutableState<Boolean>,
    showAiApiKeyDialogState: MutableState<Boolean>,
    editingIptvIndexState: MutableIntState,
    showIptvInputState: MutableState<Boolean>,
    stalkerEditIdState: MutableState<String>,
    stalkerEditPortalState: MutableState<String>,
    stalkerEditMacState: MutableState<String>,
    stalkerEditNameState: MutableState<String>,
    showStalkerInputState: MutableState<Boolean>,
    homeServerUrlState: MutableState<String>,
    homeServerDisplayNameState: MutableState<String>,
    homeServerUsernameState: MutableState<String>,
    homeServerPasswordState: MutableState<String>,
    showHomeServerInputState: MutableState<Boolean>,
    plexHomeServerDisplayNameState: MutableState<String>,
    plexHomeServerUrlState: MutableState<String>,
    showPlexHomeServerInputState: MutableState<Boolean>,
    showCatalogInputState: MutableState<Boolean>,
    showCatalogPackInputState: MutableState<Boolean>,
    youTubeManagerCatalogIdState: MutableState<String?>,
    renameCatalogIdState: MutableState<String?>,
    renameCatalogTitleState: MutableState<String>,
    showCatalogRenameState: MutableState<Boolean>,
    deletePackIdState: MutableState<String?>,
    deletePackNameState: MutableState<String>,
    showDeletePackConfirmState: MutableState<Boolean>,
    addonConfigureTargetState: MutableState<Addon?>,
    showCommunityAddonsState: MutableState<Boolean>,
    showCustomAddonInputState: MutableState<Boolean>,
    showCloudDisconnectConfirmState: MutableState<Boolean>,
    showTraktDisconnectConfirmState: MutableState<Boolean>,
    showMdbListDisconnectConfirmState: MutableState<Boolean>,
    showCreditsState: MutableState<Boolean>,
    pluginsEnterTriggerState: MutableIntState,
) : (KeyEvent) -> Boolean {
    // Read-only: whether a dialog or overlay is open; when true, invoke leaves every key
    // unconsumed.
    private val hasBlockingModal by hasBlockingModalState
    // Index into sections; changing it switches the content shown and resets the row and action
    // indexes.
    private var sectionIndex by sectionIndexState
    // Focused row inside the current section's content; bounded above by sectionMaxIndex for that
    // section.
    private var contentFocusIndex by contentFocusIndexState
    // Name of the live IPTV group picked up for reordering, or null when nothing is held; while
    // set, Up and Down move the group instead of the focus.
    private var iptvHeldGroup by iptvHeldGroupState
    // True while the IPTV section shows its category/group editor instead of the playlist and
    // portal list; row layouts and Enter actions differ between the two.
    private var showIptvCategoriesSettings by showIptvCategoriesSettingsState
    // Snapshot of the settings UI state, re-read on each access so branches see the latest lists
    // and flags.
    private val uiState by settingsUiState
    // Horizontal action index on IPTV rows; on the tab row it holds the selected tab's ordinal.
    private var iptvActionIndex by iptvActionIndexState
    // Which of the three focus zones receives arrow keys.
    private var activeZone by activeZoneState
    // Action index on stream integration rows: mode choice on row 0, toggle/up/down on provider
    // rows.
    private var integrationActionIndex by integrationActionIndexState
    // Action index into the list returned by addonRowActions for the focused addon.
    private var addonActionIndex by addonActionIndexState
    // Action index on catalog rows, from 0 (rename or manage) up to 5 (delete).
    private var catalogActionIndex by catalogActionIndexState
    // Focused sidebar entry; moved by Left and Right while the sidebar zone is active and kept
    // between 0 and maxSidebarIndex.
    private var sidebarFocusIndex by sidebarFocusIndexState
    // Mirrors whether activeZone is SIDEBAR, for the sidebar's own rendering.
    private var isSidebarFocused by isSidebarFocusedState
    private var showQualityFiltersModal by showQualityFiltersModalState
    private var showCustomUserAgentDialog by showCustomUserAgentDialogState
    private var showAiModelDialog by showAiModelDialogState
    private var showAiApiKeyDialog by showAiApiKeyDialogState
    // Playlist index to edit in the IPTV input dialog; -1 opens it for a new entry.
    private var editingIptvIndex by editingIptvIndexState
    private var showIptvInput by showIptvInputState
    // Fields that prefill the portal edit dialog; set from the chosen portal just before the
    // dialog is shown.
    private var stalkerEditId by stalkerEditIdState
    private var stalkerEditPortal by stalkerEditPortalState
    private var stalkerEditMac by stalkerEditMacState
    private var stalkerEditName by stalkerEditNameState
    private var showStalkerInput by showStalkerInputState
    // Prefill for the home server dialog; cleared for a new connection, copied from an existing
    // one for editing.
    private var homeServerUrl by homeServerUrlState
    private var homeServerDisplayName by homeServerDisplayNameState
    private var homeServerUsername by homeServerUsernameState
    private var homeServerPassword by homeServerPasswordState
    private var showHomeServerInput by showHomeServerInputState
    private var plexHomeServerDisplayName by plexHomeServerDisplayNameState
    private var plexHomeServerUrl by plexHomeServerUrlState
    private var showPlexHomeServerInput by showPlexHomeServerInputState
    private var showCatalogInput by showCatalogInputState
    private var showCatalogPackInput by showCatalogPackInputState
    // Non-null id opens the manager for that YouTube catalog.
    private var youTubeManagerCatalogId by youTubeManagerCatalogIdState
    private var renameCatalogId by renameCatalogIdState
    private var renameCatalogTitle by renameCatalogTitleState
    private var showCatalogRename by showCatalogRenameState
    // Pack id and name shown in the delete-pack confirmation, set together before the dialog flag.
    private var deletePackId by deletePackIdState
    private var deletePackName by deletePackNameState
    private var showDeletePackConfirm by showDeletePackConfirmState
    // Non-null addon opens the configure screen for that addon.
    private var addonConfigureTarget by addonConfigureTargetState
    private var showCommunityAddons by showCommunityAddonsState
    private var showCustomAddonInput by showCustomAddonInputState
    private var showCloudDisconnectConfirm by showCloudDisconnectConfirmState
    private var showTraktDisconnectConfirm by showTraktDisconnectConfirmState
    private var showMdbListDisconnectConfirm by showMdbListDisconnectConfirmState
    private var showCredits by showCreditsState
    // Row index handed to the plugins section when Enter is pressed there.
    private var pluginsEnterTrigger by pluginsEnterTriggerState

    // Moves the held IPTV group one row up or down; returns true when the key was used for that.
    private fun moveHeldIptvGroup(
        section: String,
        catalogKind: StalkerCatalogKind?,
        playlistForMove: List<String>,
        hasIptvTabBar: Boolean,
        moveUp: Boolean,
    ): Boolean {
        val heldGroup = iptvHeldGroup
        if (heldGroup != null && section == "iptv" && showIptvCategoriesSettings && catalogKind == null) {
            val iptvSelectedId = uiState.iptvSelectedPlaylistId ?: ""
            // Rows before the first group (tab bar, reset, select-all) are skipped; e.g. with the
            // tab bar shown and a first group index of 3, focus 5 is position 2 in the list.
            val firstGroupIndex = firstIptvGroupIndex(playlistForMove, hasIptvTabBar)
            if (playlistForMove.contains(heldGroup)) {
                val position = contentFocusIndex - firstGroupIndex
                if (position >= 0 && position < playlistForMove.size) {
                    val target = heldGroupMoveTarget(
                        contentFocusIndex,
                        firstGroupIndex,
                        playlistForMove.size,
                        moveUp
                    )
                    if (target != null) {
                        if (moveUp) {
                            // The view model reorders the group; focus is then set to the target
                            // row so it stays on the moved group.
                            viewModel.moveIptvGroupUp(iptvSelectedId, heldGroup)
                        } else {
                            viewModel.moveIptvGroupDown(iptvSelectedId, heldGroup)
                        }
                        contentFocusIndex = target
                    }
                    return true
                }
            }
            // Reached only when the held group can no longer be moved from the current focus, so
            // the stale hold is cleared.
            iptvHeldGroup = null
        }
        return false
    }

    // Action index to use on the IPTV row that just received focus.
    private fun iptvRowActionIndex(
        section: String,
        hasIptvTabBar: Boolean,
        catalogKind: StalkerCatalogKind?,
        playlistForMove: List<String>,
        focusIndex: Int,
    ): Int {
        if (section == "iptv" && showIptvCategoriesSettings) {
            if (hasIptvTabBar && focusIndex == 0) {
                return uiState.iptvCategoryTab.ordinal
            }
            if (catalogKind != null) {
                return 0
            }
            return keptIptvActionIndex(
                iptvActionIndex,
                focusIndex,
                firstIptvGroupIndex(playlistForMove, hasIptvTabBar),
                playlistForMove.size
            )
        }
        return 0
    }

    // Filters run in order before any dispatch, and each early return decides whether the event
    // goes on to other handlers (false) or stops here (true). Only key-down events get past the
    // filters. Any key not matched by the final when is left unconsumed.
    override fun invoke(event: KeyEvent): Boolean {
        val nativeEvent = event.nativeKeyEvent

        // Touch devices don't use D-pad key handling here.
        if (isTouchDevice) return false
        // With a dialog open the key is left unconsumed, so the dialog's own handling gets it and
        // settings focus does not move behind it.
        if (hasBlockingModal) return false

        // Swallow auto-repeated select presses.
        if (isRepeatedSettingsSelect(event)) return true

        // Consume select key releases.
        if (event.type == KeyEventType.KeyUp &&
            (event.key == Key.Enter ||
                event.key == Key.DirectionCenter ||
                event.key == Key.NumPadEnter)
        ) {
            // Every action fires on key-down, so the matching key-up is consumed to keep it from
            // triggering anything elsewhere.
            return true
        }

        // Releasing a navigation key resets the repeat gate, so the next fresh press is never
        // throttled by a previous hold.
        if (event.type == KeyEventType.KeyUp && isArvioDpadNavigationKey(event.key)) {
            dpadRepeatGate.reset()
        }

        // For held arrow keys the gate gets the raw key code, repeat count and monotonic time to
        // decide whether this repeat is dropped; dropped repeats are still consumed so nothing
        // else moves focus.
        if (event.type == KeyEventType.KeyDown &&
            isArvioDpadNavigationKey(event.key) &&
            dpadRepeatGate.shouldSkip(
                nativeEvent.keyCode,
                nativeEvent.repeatCount,
                SystemClock.elapsedRealtime()
            )
        ) {
            return true
        }

        if (event.type != KeyEventType.KeyDown) return false

        // An out-of-range section index yields an empty name, which matches no section branch
        // below.
        val currentSection = sections.getOrNull(sectionIndex) ?: ""
        // Highest action index of the focused Stremio addon row.
        val focusedStremioAddon = stremioAddons.getOrNull(contentFocusIndex)
        // Derived from the focused row even when the section is not Stremio; it is only used
        // behind a Stremio check. With three row actions it is 2; off the addon rows it is 0.
        val stremioMaxAction = if (focusedStremioAddon != null) {
            addonRowActions(focusedStremioAddon).size - 1
        } else {
            0
        }
        // In right-to-left layouts Left and Right are swapped, so the branches below always treat
        // Right as moving away from the section list and along a row's actions.
        val effectiveKey = when {
            isRtlLayoutDirection && event.key == Key.DirectionLeft -> Key.DirectionRight
            isRtlLayoutDirection && event.key == Key.DirectionRight -> Key.DirectionLeft
            else -> event.key
        }
        // Local copies so the helper calls and checks in this press all use the same values.
        val catalogKind = iptvCatalogKind
        val playlistForMove = orderedLiveGroups
        val hasIptvTabBar = iptvTabBarVisible

        when (effectiveKey) {
            Key.DirectionDown -> {
                // Down walks sidebar to section list, then through sections, or through content
                // rows.
                when (activeZone) {
                    Zone.SIDEBAR -> {
                        activeZone = Zone.SECTION
                        // Leaving the sidebar clears its focus flag so only one zone shows focus.
                        isSidebarFocused = false
                    }
                    Zone.SECTION -> {
                        // Stops at the last section; switching section resets every row and action
                        // index and closes the IPTV group editor, as old indexes would point at
                        // unrelated rows.
                        if (sectionIndex < sections.size - 1) {
                            sectionIndex++
                            contentFocusIndex = 0
                            integrationActionIndex = 0
                            addonActionIndex = 0
                            iptvActionIndex = 0
                            iptvHeldGroup = null
                            catalogActionIndex = 0
                            showIptvCategoriesSettings = false
                        }
                    }
                    Zone.CONTENT -> {
                        // A held IPTV group moves down and takes the key; otherwise focus moves
                        // down one row.
                        if (!moveHeldIptvGroup(
                                section = currentSection,
                                catalogKind = catalogKind,
                                playlistForMove = playlistForMove,
                                hasIptvTabBar = hasIptvTabBar,
                                moveUp = false,
                            )
                        ) {
                            val maxFocusIndex = sectionMaxIndex(currentSection)
                            // Focus stops at the section's last row; sectionMaxIndex decides the
                            // count for each section.
                            if (contentFocusIndex < maxFocusIndex) {
                                contentFocusIndex++
                                integrationActionIndex = 0
                                addonActionIndex = 0
                                // IPTV action index is recomputed for the new row instead of
                                // zeroed, so the group editor can keep the chosen column.
                                iptvActionIndex = iptvRowActionIndex(
                                    section = currentSection,
                                    hasIptvTabBar = hasIptvTabBar,
                                    catalogKind = catalogKind,
                                    playlistForMove = playlistForMove,
                                    focusIndex = contentFocusIndex,
                                )
                                iptvHeldGroup = null
                                catalogActionIndex = 0
                            }
                        }
                    }
                }
                return true
            }
            Key.DirectionUp -> {
                when (activeZone) {
                    // Up in the sidebar does nothing; the sidebar is left only with Down.
                    Zone.SIDEBAR -> Unit
                    Zone.CONTENT -> {
                        if (!moveHeldIptvGroup(
                                section = currentSection,
                                catalogKind = catalogKind,
                                playlistForMove = playlistForMove,
                                hasIptvTabBar = hasIptvTabBar,
                                moveUp = true,
                            )
                        ) {
                            if (contentFocusIndex > 0) {
                                // When landing on the stream search mode row in sequential mode,
                                // the action index starts at 1 so the highlight sits on the active
                                // mode; e.g. SEQUENTIAL gives 1, PARALLEL gives 0.
                                contentFocusIndex--
                                integrationActionIndex = if (currentSection == "stream_integrations" &&
                                    contentFocusIndex == 0 &&
                                    uiState.streamSearchMode == StreamSearchMode.SEQUENTIAL
                                ) 1 else 0
                                addonActionIndex = 0
                                iptvActionIndex = iptvRowActionIndex(
                                    section = currentSection,
                                    hasIptvTabBar = hasIptvTabBar,
                                    catalogKind = catalogKind,
                                    playlistForMove = playlistForMove,
                                    focusIndex = contentFocusIndex,
                                )
                                iptvHeldGroup = null
                                catalogActionIndex = 0
                            } else {
                                // From the first content row Up returns to the section list,
                                // except in the IPTV group editor where focus stays on the
                                // editor's top row.
                                if (!(currentSection == "iptv" && showIptvCategoriesSettings)) {
                                    activeZone = Zone.SECTION
                                }
                            }
                        }
                    }
                    Zone.SECTION -> {
                        // Same full reset as moving down a section; from the first section Up goes
                        // to the sidebar instead.
                        if (sectionIndex > 0) {
                            sectionIndex--
                            contentFocusIndex = 0
                            integrationActionIndex = 0
                            addonActionIndex = 0
                            iptvActionIndex = 0
                            iptvHeldGroup = null
                            catalogActionIndex = 0
                            showIptvCategoriesSettings = false
                        } else {
                            activeZone = Zone.SIDEBAR
                            isSidebarFocused = true
                        }
                    }
                }
                return true
            }
            Key.DirectionRight -> {
                when (activeZone) {
                    Zone.SIDEBAR -> {
                        // Right moves to the next sidebar entry and stops at maxSidebarIndex.
                        if (sidebarFocusIndex < maxSidebarIndex) {
                            sidebarFocusIndex = (sidebarFocusIndex + 1).coerceIn(0, maxSidebarIndex)
                        }
                    }
                    Zone.SECTION -> {
                        // Entering content keeps contentFocusIndex, so the row last focused in
                        // this section is focused again; action indexes start fresh.
                        activeZone = Zone.CONTENT
                        integrationActionIndex = if (currentSection == "stream_integrations" &&
                            contentFocusIndex == 0 &&
                            uiState.streamSearchMode == StreamSearchMode.SEQUENTIAL
                        ) 1 else 0
                        addonActionIndex = 0
                        iptvActionIndex = 0
                        iptvHeldGroup = null
                        catalogActionIndex = 0
                    }
                    Zone.CONTENT -> {
                        // Move right across the focused row's actions.
                        iptvHeldGroup = null
                        // Rows in the IPTV list are: 0 add, 1..P playlists, then portals. E.g. 2
                        // playlists and 3 portals put portals on rows 3..5.
                        val rightPlaylistCnt = uiState.iptvPlaylists.size
                        val rightStalkerCnt = uiState.iptvStalkerPortals.size
                        val rightStalkerStart = rightPlaylistCnt + 1
                        val rightStalkerEnd = rightPlaylistCnt + rightStalkerCnt
                        if (currentSection == "stream_integrations") {
                            // Mode row has two choices (max 1); provider rows have toggle, up and
                            // down (max 2) only when there is more than one provider, otherwise
                            // only toggle (max 0).
                            val max = if (contentFocusIndex == 0) {
                                1
                            } else if (uiState.streamProviderItems.size > 1) {
                                2
                            } else {
                                0
                            }
                            if (integrationActionIndex < max) integrationActionIndex++
                        } else if (currentSection == "stremio" && contentFocusIndex in stremioAddons.indices && addonActionIndex < stremioMaxAction) {
                            addonActionIndex++
                        } else if (currentSection == "iptv" && showIptvCategoriesSettings && hasIptvTabBar && contentFocusIndex == 0) {
                            // On the tab row each Right selects the next tab right away; at the
                            // last tab nothing changes.
                            val nextTab = StalkerCategoryTab.entries.getOrNull(iptvActionIndex + 1)
                            if (nextTab != null) {
                                iptvActionIndex += 1
                                viewModel.setIptvCategoryTab(nextTab)
                            }
                        } else if (currentSection == "iptv" && showIptvCategoriesSettings &&
                            iptvCatalogKind == null &&
                            contentFocusIndex >= firstIptvGroupIndex(orderedLiveGroups, hasIptvTabBar) &&
                            iptvActionIndex < 1
                        ) {
                            iptvActionIndex += 1
                        } else if (currentSection == "iptv" && !showIptvCategoriesSettings && contentFocusIndex in 1..rightPlaylistCnt && iptvActionIndex < iptvRowMaxAction()) {
                            iptvActionIndex += 1
                        } else if (currentSection == "iptv" && !showIptvCategoriesSettings && rightStalkerCnt > 0 && contentFocusIndex in rightStalkerStart..rightStalkerEnd && iptvActionIndex < iptvRowMaxAction()) {
                            iptvActionIndex += 1
                        } else if (currentSection == "catalogs" && contentFocusIndex > 2 && catalogActionIndex < 5) {
                            catalogActionIndex += 1
                        }
                    }
                }
                return true
            }
            Key.DirectionLeft -> {
                when (activeZone) {
                    Zone.SIDEBAR -> {
                        if (sidebarFocusIndex > 0) {
                            // Left moves back one sidebar entry and stops at 0.
                            sidebarFocusIndex = (sidebarFocusIndex - 1).coerceIn(0, maxSidebarIndex)
                        }
                    }
                    // The section list is the leftmost zone inside the screen, so Left there does
                    // nothing.
                    Zone.SECTION -> Unit
                    Zone.CONTENT -> {
                        // Move left across the focused row's actions, or back to the section list.
                        iptvHeldGroup = null
                        val leftPlaylistCnt = uiState.iptvPlaylists.size
                        val leftStalkerCnt = uiState.iptvStalkerPortals.size
                        val leftStalkerStart = leftPlaylistCnt + 1
                        val leftStalkerEnd = leftPlaylistCnt + leftStalkerCnt
                        // On stream integrations Left first walks back through the row's actions;
                        // at action 0 it leaves to the section list with all indexes reset.
                        if (currentSection == "stream_integrations") {
                            if (contentFocusIndex == 0 && integrationActionIndex > 0) {
                                integrationActionIndex--
                            } else if (contentFocusIndex > 0 && integrationActionIndex > 0) {
                                integrationActionIndex--
                            } else {
                                activeZone = Zone.SECTION
                                integrationActionIndex = 0
                                addonActionIndex = 0
                                iptvActionIndex = 0
                                iptvHeldGroup = null
                                catalogActionIndex = 0
                            }
                            return true
                        }
                        // Addon rows step back through actions before falling through to leaving
                        // content.
                        if (currentSection == "stremio" && contentFocusIndex < stremioAddons.size && addonActionIndex > 0) {
                            addonActionIndex--
                            return true
                        }
                        // On the tab row each Left selects the previous tab right away.
                        if (currentSection == "iptv" && showIptvCategoriesSettings && hasIptvTabBar && contentFocusIndex == 0 && iptvActionIndex > 0) {
                            val previousTab = StalkerCategoryTab.entries.getOrNull(iptvActionIndex - 1)
                            if (previousTab != null) {
                                iptvActionIndex -= 1
                                viewModel.setIptvCategoryTab(previousTab)
                            }
                            return true
                        }
                        // Remaining IPTV cases step back one action on group editor rows below the
                        // first, or on playlist and portal rows; other rows fall through.
                        if (currentSection == "iptv" && iptvActionIndex > 0) {
                            if (showIptvCategoriesSettings && contentFocusIndex > 0) {
                                iptvActionIndex -= 1
                                return true
                            }
                            if (!showIptvCategoriesSettings) {
                                if (contentFocusIndex in 1..leftPlaylistCnt) {
                                    iptvActionIndex -= 1
                                    return true
                                }
                                if (leftStalkerCnt > 0 && contentFocusIndex in leftStalkerStart..leftStalkerEnd) {
                                    iptvActionIndex -= 1
                                    return true
                                }
                            }
                        }
                        // Catalog rows step back one action before Left leaves content.
                        if (currentSection == "catalogs" && contentFocusIndex > 2 && catalogActionIndex > 0) {
                            catalogActionIndex -= 1
                            return true
                        }
                        // No row action was left to step back through, so Left returns to the
                        // section list with all action indexes reset.
                        activeZone = Zone.SECTION
                        integrationActionIndex = 0
                        addonActionIndex = 0
                        iptvActionIndex = 0
                        iptvHeldGroup = null
                        catalogActionIndex = 0
                    }
                }
                return true
            }
            Key.Enter, Key.DirectionCenter, Key.NumPadEnter -> {
                when (activeZone) {
                    Zone.SIDEBAR -> {
                        // With a profile, sidebar index 0 is the profile entry; other indexes are
                        // resolved through topBarFocusedItem.
                        if (hasProfile && sidebarFocusIndex == 0) {
                            onSwitchProfile()
                        } else {
                            when (topBarFocusedItem(sidebarFocusIndex, hasProfile)) {
                                SidebarItem.SEARCH -> onNavigateToSearch()
                                SidebarItem.HOME -> onNavigateToHome()
                                // Movies and TV shows entries both go to home here.
                                SidebarItem.MOVIES -> onNavigateToHome()
                                SidebarItem.TV_SHOWS -> onNavigateToHome()
                                SidebarItem.TV -> onNavigateToTv()
                                SidebarItem.WATCHLIST -> onNavigateToWatchlist()
                                SidebarItem.SETTINGS -> { /* Already in settings */ }
                                null -> Unit
                            }
                        }
                    }
                    // Enter on the section list only moves into content; it triggers no action.
                    Zone.SECTION -> activeZone = Zone.CONTENT
                    Zone.CONTENT -> {
                        // General sections map each visible row to a fixed item id through
                        // tvGeneralRowsForSection, so ids are matched by value, not by row
                        // position. A focus beyond the mapped rows gives null and nothing happens.
                        // Toggles flip the current uiState value; cycle calls step to the next
                        // option in the view model; a few ids open dialogs or pickers.
                        if (currentSection in tvGeneralSectionIds) {
                            val itemIndex = tvGeneralRowsForSection(currentSection).getOrNull(contentFocusIndex)
                            when (itemIndex) {
                                0 -> openContentLanguagePicker()
                                1 -> openSubtitlePicker()
                                2 -> openSecondarySubtitlePicker()
                                3 -> openAudioLanguagePicker()
                                4 -> viewModel.cycleSubtitleSize()
                                5 -> viewModel.cycleSubtitleColor()
                                6 -> viewModel.cycleSubtitleOffset()
                                7 -> viewModel.cycleSubtitleStyle()
                                42 -> viewModel.cycleSubtitleFont()
                                8 -> viewModel.toggleSubtitleStylized()
                                9 -> viewModel.setFilterSubtitlesByLanguage(!uiState.filterSubtitlesByLanguage)
                                45 -> viewModel.setUseForcedSubtitles(!uiState.useForcedSubtitles)
                                10 -> viewModel.setAutoPlayNext(!uiState.autoPlayNext)
                                11 -> viewModel.setAutoPlaySingleSource(!uiState.autoPlaySingleSource)
                                12 -> viewModel.cycleAutoPlayMinQuality()
                                43 -> viewModel.cycleAutoPlayMaxQuality()
                                44 -> viewModel.cycleAutoPlayMaxSize()
                                13 -> viewModel.setTrailerAutoPlay(!uiState.trailerAutoPlay)
                                14 -> viewModel.setTrailerSoundEnabled(!uiState.trailerSoundEnabled)
                                15 -> viewModel.cycleFrameRateMatchingMode()
                                // Sets the flag that shows the quality filters modal; the modal
                                // then blocks keys through hasBlockingModal.
                                16 -> showQualityFiltersModal = true
                                17 -> viewModel.toggleCardLayoutMode()
                                18 -> openUiModeWarningDialog()
                                19 -> viewModel.setSkipProfileSelection(!uiState.skipProfileSelection)
                                20 -> viewModel.setOledBlackBackground(!uiState.oledBlackBackground)
                                21 -> viewModel.cycleClockFormat()
                                22 -> viewModel.setShowBudget(!uiState.showBudget)
                                41 -> viewModel.setShowEpisodeRatings(!uiState.showEpisodeRatings)
                                46 -> viewModel.cycleAnimeStructuringStyle()
                                36 -> viewModel.setSmoothScrolling(!uiState.smoothScrolling)
                                23 -> viewModel.setSpoilerBlurEnabled(!uiState.spoilerBlurEnabled)
                                24 -> viewModel.cycleAccentColor()
                                25 -> openDnsProviderPicker()
                                26 -> viewModel.setShowLoadingStats(!uiState.showLoadingStats)
                                35 -> showCustomUserAgentDialog = true
                                27 -> viewModel.cycleVolumeBoost()
                                28 -> viewModel.setSubtitleAiEnabled(!uiState.subtitleAiEnabled)
                                29 -> showAiModelDialog = true
                                30 -> viewModel.setSubtitleAiAutoSelect(!uiState.subtitleAiAutoSelect)
                                38 -> viewModel.setSubtitleAiFindBestMatch(!uiState.subtitleAiFindBestMatch)
                                48 -> viewModel.setSubtitleHearingSync(!uiState.subtitleHearingSync)
                                39 -> viewModel.setSubtitlePreloadEnabled(!uiState.subtitlePreloadEnabled)
                                40 -> viewModel.setDolbyVisionCompatEnabled(!uiState.dolbyVisionCompatEnabled)
                                31 -> viewModel.setSubtitleRemoveHearingImpaired(!uiState.subtitleRemoveHearingImpaired)
                                32 -> showAiApiKeyDialog = true
                                33 -> viewModel.startAiKeyServer()
                                34 -> viewModel.cycleTrailerDelay()
                                47 -> viewModel.cycleGuideRowCount()
                                37 -> viewModel.setTrailerInCards(!uiState.trailerInCards)
                                49 -> viewModel.setNetflixHomeStyle(!uiState.netflixHomeStyle)
                                50 -> viewModel.setWatchlistOnHome(!uiState.watchlistOnHome)
                            }
                            // Consumed whether or not an id matched.
                            return true
                        }
                        else if (currentSection == "iptv") {
                            // Portal catalog editor (movies or series): row 0 tabs, row 1
                            // show/hide all, then one row per category from
                            // firstStalkerCategoryIndex.
                            if (showIptvCategoriesSettings && iptvCatalogKind != null) {
                                val iptvSelectedId = uiState.iptvSelectedPlaylistId.orEmpty()
                                val itemCount = iptvCatalogCategories.size
                                val categoryStartIndex = firstStalkerCategoryIndex(itemCount)
                                // Hidden categories are stored per kind and keyed by playlist id
                                // plus category id, so the check uses the list for the kind shown.
                                val hiddenList = when (iptvCatalogKind) {
                                    StalkerCatalogKind.MOVIES -> uiState.iptvHiddenVodCategories
                                    StalkerCatalogKind.SERIES -> uiState.iptvHiddenSeriesCategories
                                }
                                if (contentFocusIndex == 0) {
                                    // Enter on the tab row applies the tab under the action index;
                                    // an out-of-range index does nothing.
                                    StalkerCategoryTab.entries.getOrNull(iptvActionIndex)?.let(viewModel::setIptvCategoryTab)
                                    return true
                                }
                                if (contentFocusIndex == 1 && itemCount > 0) {
                                    // When every category is hidden this passes true so all become
                                    // visible; if any one is visible it passes false and all are
                                    // hidden.
                                    val allHidden = iptvCatalogCategories.all { category ->
                                        var compositeKey = PlaylistGroupKey.build(
                                            iptvSelectedId,
                                            category.id
                                        )
                                        hiddenList.contains(compositeKey)
                                    }
                                    viewModel.setAllIptvStalkerCategoriesVisible(
                                        iptvCatalogKind,
                                        iptvSelectedId,
                                        allHidden
                                    )
                                    return true
                                }
                                val categoryEndIndex = lastStalkerCategoryIndex(itemCount)
                                // Row index minus the first category row gives the category; e.g.
                                // first row 2 and focus 4 toggles the third category.
                                if (contentFocusIndex in categoryStartIndex..categoryEndIndex) {
                                    val selectedStalkerCategory =
                                        iptvCatalogCategories.getOrNull(contentFocusIndex - categoryStartIndex)
                                    if (selectedStalkerCategory != null) {
                                        viewModel.toggleIptvHiddenStalkerCategory(
                                            iptvCatalogKind,
                                            iptvSelectedId,
                                            selectedStalkerCategory.id
                                        )
                                    }
                                    return true
                                }
                                // Other rows in this editor do nothing but still take the key.
                                return true
                            }
                            // Live group editor: optional tab row, then reset order, select all,
                            // then one row per group.
                            if (showIptvCategoriesSettings) {
                                val iptvSelectedId = uiState.iptvSelectedPlaylistId.orEmpty()
                                val liveGroups = orderedLiveGroups
                                val hasTopRows = hasIptvTabBar
                                val gridStart = firstIptvGroupIndex(liveGroups, hasTopRows)
                                // Last group row; e.g. grid start 3 with 4 groups gives rows 3..6.
                                val gridEnd = gridStart - 1 + liveGroups.size
                                if (hasTopRows && contentFocusIndex == 0) {
                                    StalkerCategoryTab.entries.getOrNull(iptvActionIndex)?.let(viewModel::setIptvCategoryTab)
                                    return true
                                }
                                // Without the tab bar reset is row 0 and select all row 1; with it
                                // they shift to 1 and 2.
                                val resetRow = if (hasTopRows) 1 else 0
                                val selectAllRow = resetRow + 1
                                if (contentFocusIndex == resetRow) {
                                    viewModel.resetIptvGroupOrder(iptvSelectedId)
                                    return true
                                }
                                if (contentFocusIndex == selectAllRow && liveGroups.isNotEmpty()) {
                                    // Same rule as portal categories: all hidden shows all,
                                    // otherwise hides all.
                                    val allHidden = liveGroups.all { group ->
                                        uiState.iptvHiddenGroups.contains(
                                            PlaylistGroupKey.build(
                                                iptvSelectedId,
                                                group
                                            )
                                        )
                                    }
                                    viewModel.setAllIptvGroupsVisible(iptvSelectedId, allHidden)
                                    return true
                                }
                                if (contentFocusIndex !in gridStart..gridEnd) {
                                    return true
                                }
                                val group = liveGroups.getOrNull(contentFocusIndex - gridStart)
                                val safeGroup = group ?: return true
                                // Blank group names are skipped, so they can be neither hidden nor
                                // held.
                                if (safeGroup.isBlank()) return true
                                when (iptvActionIndex) {
                                    0 -> { viewModel.toggleIptvHiddenGroup(iptvSelectedId, safeGroup) }
                                    // Enter on the hold action toggles the hold; while held, Up
                                    // and Down reorder through moveHeldIptvGroup.
                                    1 -> {
                                        if (iptvHeldGroup == null) {
                                            iptvHeldGroup = safeGroup
                                        } else {
                                            iptvHeldGroup = null
                                        }
                                    }
                                }
                                return true
                            }

                            val playlistCount = uiState.iptvPlaylists.size
                            val stalkerCount = uiState.iptvStalkerPortals.size
                            val stalkerStart = playlistCount + 1
                            val stalkerEnd = playlistCount + stalkerCount

                            // Row 0 opens the input dialog for a new playlist, signalled by -1.
                            if (contentFocusIndex == 0) {
                                editingIptvIndex = -1
                                showIptvInput = true
                                return true
                            }
                            if (contentFocusIndex in 1..playlistCount) {
                                val index = contentFocusIndex - 1
                                // The playlist list is copied, changed and saved whole, so every
                                // action here ends with saveIptvPlaylists on the full list.
                                val list = uiState.iptvPlaylists.toMutableList()
                                val entry = list.getOrNull(index) ?: return true
                                // Actions: 0 open categories, 1 enable/disable, 2 edit, 3 move up,
                                // 4 move down, anything higher removes.
                                when (iptvActionIndex) {
                                    0 -> openIptvCategories(entry.id)
                                    1 -> {
                                        list[index] = entry.copy(enabled = !entry.enabled)
                                        viewModel.saveIptvPlaylists(list)
                                    }
                                    2 -> {
                                        editingIptvIndex = index
                                        showIptvInput = true
                                    }
                                    3 -> {
                                        if (index > 0) {
                                            // Moves the entry one place up; e.g. focus 3 is index
                                            // 2, removed and re-inserted at 1. The first entry
                                            // stays put.
                                            list.add(contentFocusIndex - 2, list.removeAt(index))
                                            viewModel.saveIptvPlaylists(list)
                                        }
                                    }
                                    4 -> {
                                        if (index < list.lastIndex) {
                                            // Moves the entry one place down; e.g. focus 2 is
                                            // index 1, removed and re-inserted at 2. The last
                                            // entry stays put.
                                            list.add(contentFocusIndex, list.removeAt(index))
                                            viewModel.saveIptvPlaylists(list)
                                        }
                                    }
                                    else -> {
                                        list.removeAt(index)
                                        viewModel.saveIptvPlaylists(list)
                                    }
                                }
                                return true
                            }
                            // Portal rows use the same action order as playlists but pass the
                            // portal id to the view model instead of editing a list here.
                            if (stalkerCount > 0 && contentFocusIndex in stalkerStart..stalkerEnd) {
                                val portal = uiState.iptvStalkerPortals.getOrNull(contentFocusIndex - stalkerStart) ?: return true
                                when (iptvActionIndex) {
                                    0 -> openIptvCategories(portal.id)
                                    1 -> viewModel.onToggleStalkerPortal(portal.id)
                                    2 -> {
                                        // Edit fields are filled from the portal before the dialog
                                        // flag so the dialog opens prefilled.
                                        stalkerEditId = portal.id
                                        stalkerEditPortal = portal.portalUrl
                                        stalkerEditMac = portal.macAddress
                                        stalkerEditName = portal.name
                                        showStalkerInput = true
                                    }
                                    3 -> viewModel.onMoveStalkerPortalUp(portal.id)
                                    4 -> viewModel.onMoveStalkerPortalDown(portal.id)
                                    else -> viewModel.onRemoveStalkerPortal(portal.id)
                                }
                                return true
                            }
                            // Rows after the last portal are fixed settings; e.g. with 2 playlists
                            // and 1 portal, sort order is row 4 and fallback logos row 10.
                            if (contentFocusIndex == stalkerEnd + 1) {
                                // Sort order cycles provider, number, name, then back to provider;
                                // any other stored value restarts at provider.
                                val nextSortOrder = when (uiState.iptvSortOrder) {
                                    "provider" -> "number"
                                    "number" -> "name"
                                    else -> "provider"
                                }
                                viewModel.setIptvSortOrder(nextSortOrder)
                                return true
                            }
                            if (contentFocusIndex == stalkerEnd + 2) {
                                viewModel.setVodSearchEnabled(!uiState.vodSearchEnabled)
                                return true
                            }
                            if (contentFocusIndex == stalkerEnd + 3) {
                                viewModel.setEpgVodActionsEnabled(!uiState.epgVodActionsEnabled)
                                return true
                            }
                            if (contentFocusIndex == stalkerEnd + 4) {
                                viewModel.setIptvFavoritesOnHome(!uiState.iptvFavoritesOnHome)
                                return true
                            }
                            if (contentFocusIndex == stalkerEnd + 5) {
                                viewModel.refreshIptv(manual = true)
                                return true
                            }
                            if (contentFocusIndex == stalkerEnd + 6) {
                                viewModel.clearIptvConfig()
                                return true
                            }
                            if (contentFocusIndex == stalkerEnd + 7) {
                                viewModel.setFallbackChannelLogosEnabled(!uiState.fallbackChannelLogosEnabled)
                                return true
                            }
                            return true
                        }
                        if (currentSection == "stream_integrations") {
                            if (contentFocusIndex == 0) {
                                // Row 0 applies the mode under the action index: 0 parallel, 1
                                // sequential.
                                val mode = if (integrationActionIndex == 0) {
                                    StreamSearchMode.PARALLEL
                                } else {
                                    StreamSearchMode.SEQUENTIAL
                                }
                                viewModel.setStreamSearchMode(mode)
                                return true
                            }

                            // Provider rows start at row 1; an index past the list is consumed
                            // without action.
                            val provider = uiState.streamProviderItems.getOrNull(contentFocusIndex - 1) ?: return true
                            when (integrationActionIndex) {
                                0 -> viewModel.toggleStreamProvider(provider.id)
                                1 -> viewModel.moveStreamProviderUp(provider.id)
                                2 -> viewModel.moveStreamProviderDown(provider.id)
                                else -> viewModel.toggleStreamProvider(provider.id)
                            }
                            return true
                        }
                        if (currentSection == "home_server") {
                            // Rows: 0 new connection form, 1 new Plex form, then one row per saved
                            // connection, then test and disconnect. E.g. with 2 connections, rows
                            // 2 and 3 edit them, 4 tests and 5 disconnects.
                            when (contentFocusIndex) {
                                0 -> {
                                    homeServerUrl = ""
                                    homeServerDisplayName = ""
                                    homeServerUsername = ""
                                    homeServerPassword = ""
                                    showHomeServerInput = true
                                }
                                1 -> {
                                    plexHomeServerDisplayName = ""
                                    plexHomeServerUrl = ""
                                    showPlexHomeServerInput = true
                                }
                                in 2..(uiState.homeServerConnections.size + 1) -> {
                                    val connection = uiState.homeServerConnections.getOrNull(contentFocusIndex - 2)
                                    // Editing prefills address, name and user, but the password
                                    // field always starts empty.
                                    homeServerUrl = connection?.serverUrl.orEmpty()
                                    homeServerDisplayName = connection?.displayName.orEmpty()
                                    homeServerUsername = connection?.userName.orEmpty()
                                    homeServerPassword = ""
                                    showHomeServerInput = true
                                }
                                uiState.homeServerConnections.size + 2 -> viewModel.testHomeServerConnection()
                                uiState.homeServerConnections.size + 3 -> viewModel.disconnectHomeServer()
                            }
                            return true
                        }
                        if (currentSection == "catalogs") {
                            // Rows 0..2 are buttons; catalogs start at row 3.
                            when (contentFocusIndex) {
                                0 -> {
                                    showCatalogInput = true
                                    return true
                                }
                                1 -> {
                                    showCatalogPackInput = true
                                    return true
                                }
                                2 -> {
                                    viewModel.toggleBuiltInCollections()
                                    return true
                                }
                            }
                            val catalog = uiState.catalogs.getOrNull(contentFocusIndex - 3) ?: return true
                            when (catalogActionIndex) {
                                0 -> {
                                    // YouTube catalogs open their manager; others open the rename
                                    // dialog prefilled with the current title.
                                    if (catalog.sourceType == CatalogSourceType.YOUTUBE) {
                                        youTubeManagerCatalogId = catalog.id
                                    } else {
                                        renameCatalogId = catalog.id
                                        renameCatalogTitle = catalog.title
                                        showCatalogRename = true
                                    }
                                }
                                1 -> viewModel.moveCatalogUp(catalog.id)
                                2 -> viewModel.moveCatalogDown(catalog.id)
                                // Copying runs as a coroutine in the screen scope, so the key
                                // handler returns without waiting for it.
                                3 -> scope.launch { copyCatalogUrl(context, catalog) }
                                4 -> {
                                    // Unpacking only applies to catalogs that have a pack id and
                                    // count as a bulk-deletable pack; others ignore this action.
                                    if (catalog.packId != null && catalog.isBulkDeletablePack()) {
                                        viewModel.unpackCatalog(catalog.id)
                                    }
                                }
                                else -> {
                                    // Pack members ask for confirmation for the whole pack; a
                                    // single catalog is removed straight away.
                                    if (catalog.isBulkDeletablePack()) {
                                        deletePackId = catalog.getEffectivePackId()
                                        deletePackName = catalog.getEffectivePackName()
                                        showDeletePackConfirm = true
                                    } else {
                                        viewModel.removeCatalog(catalog.id)
                                    }
                                }
                            }
                            return true
                        }
                        if (currentSection == "stremio") {
                            val addonCount = stremioAddons.size
                            // Addon rows: the action at addonActionIndex decides configure, delete
                            // or, for any other action or an index past the list, toggle.
                            if (contentFocusIndex in 0 until addonCount) {
                                val addon = stremioAddons[contentFocusIndex]
                                val actions = addonRowActions(addon)
                                when (actions.getOrNull(addonActionIndex)) {
                                    AddonRowAction.CONFIGURE -> addonConfigureTarget = addon
                                    AddonRowAction.DELETE -> {
                                        viewModel.removeAddon(addon.id)
                                        addonActionIndex = 0
                                        // After deleting the last addon, focus moves up one row so
                                        // it stays on a row that still exists; addonCount is the
                                        // count before removal.
                                        if (contentFocusIndex >= addonCount - 1 && contentFocusIndex > 0) {
                                            contentFocusIndex -= 1
                                        }
                                    }
                                    else -> viewModel.toggleAddon(addon.id)
                                }
                                return true
                            }
                            // Rows after the addons: refresh, then community addons, and any later
                            // row opens custom addon input.
                            if (contentFocusIndex == addonCount) {
                                viewModel.refreshAddons()
                            } else if (contentFocusIndex == addonCount + 1) {
                                showCommunityAddons = true
                            } else {
                                showCustomAddonInput = true
                            }
                            return true
                        }
                        if (currentSection == "accounts") {
                            when (contentFocusIndex) {
                                // Each service row disconnects (with confirmation where shown)
                                // when connected, cancels while an auth poll runs, else starts
                                // auth.
                                0 -> if (uiState.isLoggedIn) showCloudDisconnectConfirm = true else viewModel.startCloudAuth()
                                1 -> when {
                                    uiState.isTraktAuthenticated -> showTraktDisconnectConfirm = true
                                    uiState.isTraktPolling -> viewModel.cancelTraktAuth()
                                    else -> viewModel.startTraktAuth()
                                }
                                2 -> when {
                                    uiState.isMdbListConnected -> showMdbListDisconnectConfirm = true
                                    uiState.isMdbListPolling -> viewModel.cancelMdbListAuth()
                                    else -> viewModel.startMdbListAuth()
                                }
                                3 -> if (uiState.isSimklConnected || uiState.isSimklPolling) viewModel.disconnectSimkl() else viewModel.startSimklAuth()
                                // Rows 4..6 step each tracking feature's read source to the next
                                // mode chosen by nextTrackingMode from the current mode and
                                // uiState.
                                4 -> viewModel.setTrackingReadMode(
                                    TrackingFeature.WATCHLIST,
                                    nextTrackingMode(uiState.trackingWatchlistReadMode, uiState)
                                )
                                5 -> viewModel.setTrackingReadMode(
                                    TrackingFeature.CONTINUE_WATCHING,
                                    nextTrackingMode(uiState.trackingContinueReadMode, uiState)
                                )
                                6 -> viewModel.setTrackingReadMode(
                                    TrackingFeature.WATCHED,
                                    nextTrackingMode(uiState.trackingWatchedReadMode, uiState)
                                )
                                // Write targets only toggle while that service is connected;
                                // otherwise Enter does nothing.
                                7 -> if (uiState.isTraktAuthenticated) {
                                    viewModel.setTrackingWriteTarget(
                                        SyncProvider.TRAKT,
                                        !uiState.trackingWriteToTrakt
                                    )
                                }
                                8 -> if (uiState.isSimklConnected) {
                                    viewModel.setTrackingWriteTarget(
                                        SyncProvider.SIMKL,
                                        !uiState.trackingWriteToSimkl
                                    )
                                }
                                9 -> onNavigateToTelegramSettings()
                                10 -> {
                                    // Discord login toggles only where DiscordRpcManager reports
                                    // support.
                                    if (DiscordRpcManager.isSupported) {
                                        if (DiscordRpcManager.isLoggedInFlow.value) DiscordRpcManager.logout()
                                        else DiscordRpcManager.login(context)
                                    }
                                }
                                11 -> viewModel.forceCloudSyncNow()
                                // An update ready to install is installed (or install permission
                                // requested); otherwise a check is started.
                                12 -> if (uiState.updateStatus is UpdateStatus.ReadyToInstall) {
                                    viewModel.installAppUpdateOrRequestPermission()
                                } else {
                                    viewModel.checkForAppUpdates(true, true)
                                }
                                13 -> viewModel.setDiagnosticsSharingEnabled(!uiState.diagnosticsSharingEnabled)
                                // Rows 14 and 15 open fixed external pages through
                                // openExternalUrl.
                                14 -> openExternalUrl(context, "https://streamapp.example/privacy")
                                15 -> openExternalUrl(context, "https://auth.streamapp.example/delete")
                                16 -> showCredits = true
                                17 -> viewModel.setUsageStatisticsEnabled(!uiState.usageStatisticsEnabled)
                            }
                            return true
                        }
                        if (currentSection == "plugins") {
                            // Hand the focused row index to the plugins section.
                            pluginsEnterTrigger = contentFocusIndex
                        }
                    }
                }
                // Enter is consumed in every zone, matched row or not.
                return true
            }
            // Escape leaves the settings screen through goBack.
            Key.Escape -> {
                goBack()
                return true
            }
        }

        // Any other key-down is left unconsumed for other handlers.
        return false
    }
}
