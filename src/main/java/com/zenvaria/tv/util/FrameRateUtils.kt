package com.zenvaria.tv.util

import android.app.Activity
import android.os.Build
import android.view.Display
import java.util.WeakHashMap
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Switches the display to a refresh rate that fits the video's frame rate (same resolution,
 * refresh rate a whole multiple of the frame rate), and back to the mode the activity had.
 */
object FrameRateUtils {
    private const val SWITCH_TIMEOUT_MS = 3_000L
    private const val POLL_MS = 100L

    // The mode each activity had before its first switch, restored by restoreOriginalMode.
    private val originalModes = WeakHashMap<Activity, Int>()

    /**
     * True when the display runs at a fitting rate: it already did, or it switched within the
     * timeout. False when the display has no fitting mode or did not switch in time.
     */
    suspend fun matchFrameRateAndWait(activity: Activity, frameRate: Float): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !(frameRate > 0f)) return false
        return withContext(Dispatchers.Main.immediate) {
            val display = displayOf(activity) ?: return@withContext false
            val current = display.mode
            val target = bestMode(display, frameRate) ?: return@withContext false
            if (target.modeId == current.modeId) return@withContext true
            synchronized(originalModes) { originalModes.getOrPut(activity) { current.modeId } }
            setPreferredMode(activity, target.modeId)
            withTimeoutOrNull(SWITCH_TIMEOUT_MS) {
                while (displayOf(activity)?.mode?.modeId != target.modeId) delay(POLL_MS)
                true
            } ?: false
        }
    }

    /** Asks for the mode the activity had before its first switch; nothing when it never switched. */
    fun restoreOriginalMode(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val modeId = synchronized(originalModes) { originalModes.remove(activity) } ?: return
        activity.runOnUiThread { setPreferredMode(activity, modeId) }
    }

    // Same resolution as now; an exact rate first, then the lowest whole multiple.
    private fun bestMode(display: Display, frameRate: Float): Display.Mode? {
        val current = display.mode
        return display.supportedModes
            .filter { it.physicalWidth == current.physicalWidth && it.physicalHeight == current.physicalHeight }
            .mapNotNull { mode ->
                val ratio = mode.refreshRate / frameRate
                val multiple = ratio.roundToInt()
                if (multiple >= 1 && abs(ratio - multiple) < 0.01f * multiple) multiple to mode else null
            }
            .minWithOrNull(compareBy<Pair<Int, Display.Mode>> { it.first }.thenBy { it.second.modeId != current.modeId })
            ?.second
    }

    private fun setPreferredMode(activity: Activity, modeId: Int) {
        val window = activity.window ?: return
        val attributes = window.attributes
        attributes.preferredDisplayModeId = modeId
        window.attributes = attributes
    }

    // The display of the activity's window (its context may not be tied to one, as under Robolectric).
    @Suppress("DEPRECATION")
    private fun displayOf(activity: Activity): Display? = activity.windowManager.defaultDisplay
}
