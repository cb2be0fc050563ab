package com.zenvaria.tv.ui.screens.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.repository.sync.TrackingReadMode

/** The three focus zones of the settings screen on TV: top bar, section list and section content. */
enum class Zone { SIDEBAR, SECTION, CONTENT }

/**
 * Where the rows of one scrolling list sit, so D-pad focus can scroll the focused row into view:
 * rows report their bounds ([trackItemPosition]), the list its viewport ([trackViewport]).
 */
@OptIn(ExperimentalFoundationApi::class)
class SettingsFocusTracker {
    val requesters: MutableMap<Int, BringIntoViewRequester> = mutableStateMapOf()
    private val rowBounds = HashMap<Int, Pair<Float, Float>>()
    private var viewport: Pair<Float, Float>? = null

    fun trackRow(index: Int, coordinates: LayoutCoordinates) {
        val bounds = coordinates.boundsInWindow()
        rowBounds[index] = bounds.top to bounds.bottom
    }

    fun trackViewport(coordinates: LayoutCoordinates) {
        val bounds = coordinates.boundsInWindow()
        viewport = bounds.top to bounds.bottom
    }

    /** Pixels to scroll so row [index] is fully visible (0 when it is), null when it was never laid out. */
    fun revealDelta(index: Int): Float? {
        val (top, bottom) = rowBounds[index] ?: return null
        val (viewTop, viewBottom) = viewport ?: return null
        return when {
            top < viewTop -> top - viewTop
            bottom > viewBottom -> bottom - viewBottom
            else -> 0f
        }
    }
}

/** A switch in an input dialog (below the text fields). */
data class ToggleField(
    val label: String,
    val value: Boolean,
    val onValueChange: (Boolean) -> Unit
)

/** The sections whose rows are plain preferences, mapped to item ids by [tvGeneralRowsForSection]. */
val tvGeneralSectionIds: List<String> = listOf("general", "playback", "subtitles", "ai_subtitles")

/**
 * The item ids of a preference section in display order. Ids are stable: a new preference takes a
 * new id rather than renumbering (so 42 follows 7).
 */
fun tvGeneralRowsForSection(section: String): List<Int> = when (section) {
    "general" -> listOf(0, 18, 19, 21, 24, 20, 36, 23, 22, 41, 46, 49, 50, 17, 13, 14, 34, 37, 47, 25, 35, 26)
    "playback" -> listOf(3, 10, 11, 12, 43, 44, 15, 16, 27, 40)
    "subtitles" -> listOf(1, 2, 4, 5, 6, 7, 42, 8, 9, 45)
    "ai_subtitles" -> listOf(28, 29, 32, 33, 30, 38, 48, 39, 31)
    else -> emptyList()
}

/** The actions of an addon row: toggle, configure when the addon has a configure page, delete. */
fun addonRowActions(addon: Addon): List<AddonRowAction> =
    listOfNotNull(AddonRowAction.TOGGLE, AddonRowAction.CONFIGURE.takeIf { !addon.configureUrl.isNullOrBlank() }, AddonRowAction.DELETE)

/** Row of the first live group: after the optional tab bar, the reset-order and select-all rows. */
fun firstIptvGroupIndex(groups: List<String>, hasTabBar: Boolean): Int = (if (hasTabBar) 1 else 0) + 2

/** The row a held group moves to, or null past the first or last group. */
fun heldGroupMoveTarget(focusIndex: Int, firstGroupIndex: Int, groupCount: Int, moveUp: Boolean): Int? {
    val target = if (moveUp) focusIndex - 1 else focusIndex + 1
    return if (target >= firstGroupIndex && target < firstGroupIndex + groupCount) target else null
}

/** The action column kept when focus moves between rows: kept on group rows, 0 elsewhere. */
fun keptIptvActionIndex(actionIndex: Int, focusIndex: Int, firstGroupIndex: Int, groupCount: Int): Int =
    if (focusIndex >= firstGroupIndex && focusIndex < firstGroupIndex + groupCount) actionIndex.coerceIn(0, 1) else 0

/** A select key (Enter, centre, numpad Enter) pressed again by holding it. */
fun isRepeatedSettingsSelect(event: KeyEvent): Boolean {
    val native = event.nativeKeyEvent
    return event.type == KeyEventType.KeyDown && native.repeatCount > 0 &&
        (native.keyCode == NativeKeyEvent.KEYCODE_ENTER || native.keyCode == NativeKeyEvent.KEYCODE_DPAD_CENTER ||
            native.keyCode == NativeKeyEvent.KEYCODE_NUMPAD_ENTER)
}

/** The last action of a playlist or portal row: open, categories, edit, up, down, delete. */
fun iptvRowMaxAction(): Int = 5

/** Stalker category pages: the tab bar (row 0), select all (row 1), then the categories. */
fun firstStalkerCategoryIndex(count: Int): Int = 2

fun lastStalkerCategoryIndex(count: Int): Int = firstStalkerCategoryIndex(count) + count - 1

/** Puts the catalog's source URL on the clipboard. */
fun copyCatalogUrl(context: Context, catalog: CatalogConfig) {
    val url = catalog.sourceUrl ?: catalog.sourceRef ?: return
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    clipboard.setPrimaryClip(ClipData.newPlainText(catalog.title, url))
}

/** The read mode after [current]; modes of services that are not connected are skipped. */
fun nextTrackingMode(current: TrackingReadMode, uiState: SettingsUiState): TrackingReadMode {
    val available = TrackingReadMode.entries.filter {
        it == TrackingReadMode.AUTO || (it == TrackingReadMode.TRAKT && uiState.isTraktAuthenticated) ||
            (it == TrackingReadMode.SIMKL && uiState.isSimklConnected)
    }
    return available[(available.indexOf(current) + 1) % available.size]
}

/** Opens [url] in a browser, when the device has one. */
fun openExternalUrl(context: Context, url: String) {
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/** The stored key of a catalogue row's card layout (as the home rows read it). */
fun CatalogConfig.catalogueLayoutRowKey(): String = "home:$id"

/**
 * Pixels to scroll so an item at [offset] with [size] lies inside the viewport
 * [viewportStart]..[viewportEnd]; 0 when it already does. With [alignStart] the item is brought to
 * the top instead.
 */
fun settingsCategoryScrollDelta(offset: Int, size: Int, viewportStart: Int, viewportEnd: Int, alignStart: Boolean): Float = when {
    alignStart -> (offset - viewportStart).toFloat()
    offset < viewportStart -> (offset - viewportStart).toFloat()
    offset + size > viewportEnd -> (offset + size - viewportEnd).toFloat()
    else -> 0f
}
