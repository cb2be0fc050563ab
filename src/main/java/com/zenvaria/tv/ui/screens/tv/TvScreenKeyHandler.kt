/*
 * Turns remote-control key events into changes to the TV screen's shared Compose state, which
 * decides focus, selection, playback and fullscreen. Checks run in a fixed order: an open group
 * context menu comes first, then fullscreen mode, then timing of the select key, then direction,
 * back and menu keys for the focused zone (sidebar, groups or guide). The focused-zone path has
 * three zones. Every state change is written straight into the caller's state holders, so the
 * owning composable sees it. The handler returns true when it consumes the event and false to
 * leave it unconsumed.
 */
package com.zenvaria.tv.ui.screens.tv

import android.os.SystemClock
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.topBarFocusedItem

/**
 * The class implements (KeyEvent) -> Boolean, so an instance can be passed wherever a key callback
 * lambda is expected. The lists, channelIndexById, safeGroupIndex and safeChannelIndex are fixed
 * for the life of the instance. The MutableState parameters are shared with the caller and read
 * live on every event.
 */
internal class TvScreenKeyHandler(
    private val channels: List<IptvChannel>,
    private val groups: List<String>,
    private val safeGroupIndex: Int,
    private val safeChannelIndex: Int,
    private val hasProfile: Boolean,
    private val onSwitchProfile: () -> Unit,
    private val onNavigateToSearch: () -> Unit,
    private val onNavigateToHome: () -> Unit,
    private val onNavigateToWatchlist: () -> Unit,
    private val onNavigateToSettings: () -> Unit,
    private val onBack: () -> Unit,
    private val markNavigation: () -> Unit,
    private val maxSidebarIndex: Int,
    private val showGroupContextMenuState: MutableState<Boolean>,
    private val isFullScreenState: MutableState<Boolean>,
    private val showFullscreenOverlayState: MutableState<Boolean>,
    private val fullscreenOverlayTriggerState: MutableState<Long>,
    private val playingChannelIdState: MutableState<String?>,
    private val channelIndexById: Map<String, Int>,
    private val channelIndexState: MutableIntState,
    private val selectedChannelIdState: MutableState<String?>,
    private val centerDownAtMsState: MutableState<Long?>,
    private val focusZoneState: MutableState<TvFocusZone>,
    private val viewModel: TvViewModel,
    private val sidebarFocusIndexState: MutableIntState,
    private val groupIndexState: MutableIntState
) : (KeyEvent) -> Boolean {
    /**
     * Each delegated property reads and writes through the caller's state object rather than a
     * local copy, so an assignment here updates the caller's state directly.
     */
    private var showGroupContextMenu by showGroupContextMenuState
    private var isFullScreen by isFullScreenState
    private var showFullscreenOverlay by showFullscreenOverlayState
    private var fullscreenOverlayTrigger by fullscreenOverlayTriggerState
    private var playingChannelId by playingChannelIdState
    private var channelIndex by channelIndexState
    private var selectedChannelId by selectedChannelIdState
    private var centerDownAtMs by centerDownAtMsState
    private var focusZone by focusZoneState
    private var sidebarFocusIndex by sidebarFocusIndexState
    private var groupIndex by groupIndexState

    override operator fun invoke(event: KeyEvent): Boolean {
        // While the group context menu is open, only a Back or Escape key-down is taken, and it
        // closes the menu. Every other event, key-ups included, returns false unconsumed.
        if (showGroupContextMenu) {
            if (event.type != KeyEventType.KeyDown) return false
            return when (event.key) {
                Key.Back, Key.Escape -> {
                    showGroupContextMenu = false
                    true
                }
                else -> false
            }
        }
        // In fullscreen, key-ups are never consumed, and the zone navigation further down is not
        // reached.
        if (isFullScreen) {
            if (event.type != KeyEventType.KeyDown) return false
            when (event.key) {
                Key.Back, Key.Escape -> {
                    // Back works in two steps: the first press hides a visible overlay, and the
                    // next press leaves fullscreen.
                    if (showFullscreenOverlay) {
                        showFullscreenOverlay = false
                    } else {
                        isFullScreen = false
                        showFullscreenOverlay = false
                    }
                    return true
                }
                Key.Enter, Key.DirectionCenter -> {
                    // A fresh wall-clock timestamp is written only when the overlay becomes
                    // visible, so each new showing produces a distinct trigger value.
                    showFullscreenOverlay = !showFullscreenOverlay
                    if (showFullscreenOverlay) {
                        fullscreenOverlayTrigger = System.currentTimeMillis()
                    }
                    return true
                }
                Key.DirectionUp -> {
                    if (channels.isNotEmpty()) {
                        // The current position comes from the playing channel's id through
                        // channelIndexById, not from channelIndex. A null or unknown id gives -1.
                        val currentIndex = playingChannelId?.let { channelIndexById[it] } ?: -1
                        // Up steps forward and wraps around. For example, with 5 channels, current
                        // 4 gives (4+1)%5 = 0, and current -1 starts at 0.
                        val nextIndex = if (currentIndex < 0) 0 else (currentIndex + 1) % channels.size
                        val channel = channels[nextIndex]
                        // Selection, playback and the guide index all move together, and the
                        // overlay is shown again for the new channel.
                        channelIndex = nextIndex
                        selectedChannelId = channel.id
                        playingChannelId = channel.id
                        showFullscreenOverlay = true
                        fullscreenOverlayTrigger = System.currentTimeMillis()
                    }
                    return true
                }
                Key.DirectionDown -> {
                    if (channels.isNotEmpty()) {
                        val currentIndex = playingChannelId?.let { channelIndexById[it] } ?: -1
                        // Down steps backward. With 5 channels, current 0 or -1 wraps to lastIndex
                        // 4, and current 3 gives 2.
                        val prevIndex = if (currentIndex <= 0) channels.lastIndex else currentIndex - 1
                        val channel = channels[prevIndex]
                        channelIndex = prevIndex
                        selectedChannelId = channel.id
                        playingChannelId = channel.id
                        showFullscreenOverlay = true
                        fullscreenOverlayTrigger = System.currentTimeMillis()
                    }
                    // The key is consumed even when the channel list is empty and nothing changes.
                    return true
                }
                else -> return false
            }
        }
        // Outside fullscreen, the select key acts on key-up. Key-down only records the press time.
        val isSelectKey = event.key == Key.Enter || event.key == Key.DirectionCenter
        if (event.type == KeyEventType.KeyDown && isSelectKey) {
            // Only the first key-down stores a time, so repeated key-downs while the button is
            // held don't reset it. The measured duration then covers the whole hold.
            if (centerDownAtMs == null) {
                centerDownAtMs = SystemClock.elapsedRealtime()
            }
            return true
        }
        if (event.type == KeyEventType.KeyUp && isSelectKey) {
            // If no key-down was recorded, the duration is 0 and the press counts as short.
            val durationMs = centerDownAtMs?.let { SystemClock.elapsedRealtime() - it } ?: 0L
            // The time is cleared before deciding, so the next press always starts its own
            // measurement.
            centerDownAtMs = null
            // Long press: open the group menu or toggle the channel favourite
            if (durationMs >= 550L) {
                // The long-press threshold is 550 ms. If the long-press branch finds no group or
                // channel at the fixed safe index, or the focus is on the sidebar, nothing returns
                // and the short-press handling below runs instead.
                when (focusZone) {
                    TvFocusZone.GROUPS -> {
                        // This checks safeGroupIndex, the value given at construction, not the
                        // live groupIndex state.
                        if (groups.getOrNull(safeGroupIndex) != null) {
                            showGroupContextMenu = true
                            return true
                        }
                    }
                    TvFocusZone.GUIDE -> {
                        val channel = channels.getOrNull(safeChannelIndex)
                        if (channel != null) {
                            viewModel.toggleFavoriteChannel(channel.id)
                            return true
                        }
                    }
                    TvFocusZone.SIDEBAR -> Unit
                }
            }
            when (focusZone) {
                TvFocusZone.SIDEBAR -> {
                    // With a profile, sidebar index 0 is the profile entry and is handled before
                    // the topBarFocusedItem mapping.
                    if (hasProfile && sidebarFocusIndex == 0) {
                        onSwitchProfile()
                    } else when (topBarFocusedItem(sidebarFocusIndex, hasProfile)) {
                        SidebarItem.SEARCH -> onNavigateToSearch()
                        SidebarItem.HOME -> onNavigateToHome()
                        SidebarItem.MOVIES -> onNavigateToHome()
                        SidebarItem.TV_SHOWS -> onNavigateToHome()
                        SidebarItem.WATCHLIST -> onNavigateToWatchlist()
                        SidebarItem.TV -> Unit
                        SidebarItem.SETTINGS -> onNavigateToSettings()
                        null -> Unit
                    }
                }
                TvFocusZone.GROUPS -> {
                    // Select on a group moves focus into the guide at the index preferredIndexFor
                    // picks from the selected and playing ids. The result is clamped to
                    // 0..lastIndex so it can never index past the list.
                    if (channels.isNotEmpty()) {
                        val targetIndex = preferredIndexFor(channels, selectedChannelId, playingChannelId)
                            .coerceIn(0, channels.lastIndex)
                        channelIndex = targetIndex
                        selectedChannelId = channels[targetIndex].id
                        focusZone = TvFocusZone.GUIDE
                    }
                }
                TvFocusZone.GUIDE -> {
                    val channel = channels.getOrNull(safeChannelIndex)
                    if (channel != null) {
                        // The first select on a channel starts playing it. A second select on the
                        // channel already playing switches to fullscreen.
                        if (playingChannelId == channel.id) {
                            selectedChannelId = channel.id
                            isFullScreen = true
                        } else {
                            selectedChannelId = channel.id
                            playingChannelId = channel.id
                        }
                    }
                }
            }
            // Every select key-up is consumed, even when no state changed.
            return true
        }
        // The remaining keys act on key-down only. Any such key-down clears a pending press time,
        // so an interrupted hold cannot count toward a later long press.
        if (event.type != KeyEventType.KeyDown) return false
        centerDownAtMs = null
        when (event.key) {
            // Back moves focus outward from guide to groups to sidebar. From the sidebar it calls
            // onBack.
            Key.Back, Key.Escape -> {
                when (focusZone) {
                    TvFocusZone.SIDEBAR -> onBack()
                    TvFocusZone.GROUPS -> focusZone = TvFocusZone.SIDEBAR
                    TvFocusZone.GUIDE -> focusZone = TvFocusZone.GROUPS
                }
                return true
            }
            Key.DirectionLeft -> {
                // markNavigation runs for every direction key, before the zone is checked.
                markNavigation()
                when (focusZone) {
                    TvFocusZone.SIDEBAR -> {
                        if (sidebarFocusIndex > 0) {
                            // The guard keeps the index above 0, and coerceIn also clamps the
                            // result into 0..maxSidebarIndex.
                            sidebarFocusIndex = (sidebarFocusIndex - 1).coerceIn(0, maxSidebarIndex)
                        }
                    }
                    // Left in the groups zone is consumed but changes nothing.
                    TvFocusZone.GROUPS -> Unit
                    TvFocusZone.GUIDE -> focusZone = TvFocusZone.GROUPS
                }
                return true
            }
            Key.DirectionRight -> {
                markNavigation()
                when (focusZone) {
                    TvFocusZone.SIDEBAR -> {
                        if (sidebarFocusIndex < maxSidebarIndex) {
                            sidebarFocusIndex = (sidebarFocusIndex + 1).coerceIn(0, maxSidebarIndex)
                        }
                    }
                    // This is the same move into the guide as a select on a group, with the target
                    // clamped the same way.
                    TvFocusZone.GROUPS -> {
                        if (channels.isNotEmpty()) {
                            val targetIndex = preferredIndexFor(channels, selectedChannelId, playingChannelId)
                                .coerceIn(0, channels.lastIndex)
                            channelIndex = targetIndex
                            selectedChannelId = channels.getOrNull(targetIndex)?.id
                            focusZone = TvFocusZone.GUIDE
                        }
                    }
                    TvFocusZone.GUIDE -> Unit
                }
                return true
            }
            Key.DirectionUp -> {
                markNavigation()
                when (focusZone) {
                    TvFocusZone.SIDEBAR -> Unit
                    TvFocusZone.GROUPS -> {
                        // Up at the first group or first channel moves focus to the sidebar
                        // instead of wrapping around.
                        if (groupIndex > 0) {
                            groupIndex -= 1
                        } else focusZone = TvFocusZone.SIDEBAR
                    }
                    TvFocusZone.GUIDE -> {
                        if (channelIndex > 0) {
                            channelIndex -= 1
                        } else focusZone = TvFocusZone.SIDEBAR
                    }
                }
                return true
            }
            Key.DirectionDown -> {
                markNavigation()
                when (focusZone) {
                    TvFocusZone.SIDEBAR -> {
                        // Down from the sidebar enters the groups zone only when at least one
                        // group exists.
                        if (groups.isNotEmpty()) {
                            focusZone = TvFocusZone.GROUPS
                        }
                    }
                    TvFocusZone.GROUPS -> {
                        // Both indices stop at the last entry. With an empty list, size - 1 is -1,
                        // so the index never grows.
                        if (groupIndex < groups.size - 1) {
                            groupIndex += 1
                        }
                    }
                    TvFocusZone.GUIDE -> {
                        if (channelIndex < channels.size - 1) {
                            channelIndex += 1
                        }
                    }
                }
                return true
            }
            // Menu and Bookmark toggle the favourite for the group or channel at the fixed safe
            // index. They return false, leaving the key unconsumed, when nothing is at that index
            // or the focus is on the sidebar.
            Key.Menu, Key.Bookmark -> {
                return when (focusZone) {
                    TvFocusZone.GROUPS -> {
                        groups.getOrNull(safeGroupIndex)?.let {
                            viewModel.toggleFavoriteGroup(it)
                            true
                        } ?: false
                    }
                    TvFocusZone.GUIDE -> {
                        channels.getOrNull(safeChannelIndex)?.let {
                            viewModel.toggleFavoriteChannel(it.id)
                            true
                        } ?: false
                    }
                    TvFocusZone.SIDEBAR -> false
                }
            }
            Key.Enter, Key.DirectionCenter -> return true
            else -> return false
        }
    }
}
