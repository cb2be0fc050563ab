/*
 * Opens a pending add-on install link when the caller allows it. The URL is encoded into a
 * settings route that opens at the stremio section, and the consume callback runs only after
 * navigating.
 */
package com.zenvaria.tv

import androidx.navigation.NavController
import com.zenvaria.tv.navigation.Screen
import java.net.URLEncoder

internal suspend fun openPendingInstallAddonUrl(
    pendingInstallAddonUrl: String?,
    canOpenPendingLink: Boolean,
    navController: NavController,
    onConsumeInstallAddonUrl: () -> Unit
) {
    val installAddonUrl = pendingInstallAddonUrl ?: return
    if (!canOpenPendingLink) return

    // Form encoding escapes '&', '?' and '=', so the link stays a single installAddonUrl query
    // value.
    val encoded = URLEncoder.encode(installAddonUrl, "UTF-8")
    navController.navigate("settings?initialSection=stremio&installAddonUrl=$encoded") {
        // Popping inclusively removes profile selection from the back stack, so back does not
        // return to it.
        popUpTo(Screen.ProfileSelection.route) { inclusive = true }
        launchSingleTop = true
    }
    onConsumeInstallAddonUrl()
}
