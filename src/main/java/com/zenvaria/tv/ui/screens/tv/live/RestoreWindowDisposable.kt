/*
 * Undoes fullscreen window changes on disposal. Orientation is touched only when a previous value
 * was captured and an activity exists. Window chrome is reset only when a window is present.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.app.Activity
import android.os.Build
import android.view.Window

import androidx.compose.runtime.DisposableEffectResult

import com.zenvaria.tv.util.DeviceType

/** Restores the window/orientation state on dispose. */
class RestoreWindowDisposable(
    private val previousOrientation: Int?,
    private val deviceType: DeviceType,
    private val activity: Activity?,
    private val window: Window?
) : DisposableEffectResult {
    override fun dispose() {
        // Phones always return to user portrait instead of the saved orientation; other device
        // types get the saved value back.
        previousOrientation?.let { activity?.requestedOrientation = if (deviceType == DeviceType.PHONE) {
            android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        } else {
            it
        } }
        window?.let { w ->
            w.clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // Contrast enforcement properties exist only from API 29 (Android Q), so older devices
            // skip them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                w.isNavigationBarContrastEnforced = false
                w.isStatusBarContrastEnforced = false
            }
            w.navigationBarColor = android.graphics.Color.TRANSPARENT
            // The compat controller shows the status and navigation bars again with default
            // behavior. Light appearance is set false so bar icons are drawn light.
            val controller = androidx.core.view.WindowInsetsControllerCompat(w, w.decorView)
            controller.systemBarsBehavior =
                androidx.core.view.WindowInsetsControllerCompat
                    .BEHAVIOR_DEFAULT
            controller.show(androidx.core.view.WindowInsetsCompat.Type.systemBars())
            controller.isAppearanceLightStatusBars = false
            controller.isAppearanceLightNavigationBars = false
        }
    }
}
