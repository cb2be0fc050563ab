/*
 * Opens a pending catalog pack install link when the caller allows it. The URL is encoded into a
 * settings route that opens at the catalogs section, and the consume callback runs after
 * navigating.
 */
package com.zenvaria.tv

import androidx.navigation.NavController
import com.zenvaria.tv.navigation.Screen
import java.net.URLEncoder

internal suspend fun openPendingInstallPackUrl(
    pendingInstallPackUrl: String?,
    canOpenPendingLink: Boolean,
    navController: NavController,
    onConsumeInstallPackUrl: () -> Unit
) {
    val installPackUrl = pendingInstallPackUrl ?: return
    // If the link is null or the gate is closed, the function returns without calling
    // onConsumeInstallPackUrl, so the link is not consumed.
    if (!canOpenPendingLink) return

    val encoded = URLEncoder.encode(installPackUrl, "UTF-8")
    navController.navigate("settings?initialSection=catalogs&installPackUrl=$encoded") {
        popUpTo(Screen.ProfileSelection.route) { inclusive = true }
        launchSingleTop = true
    }
    onConsumeInstallPackUrl()
}
