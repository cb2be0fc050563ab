/*
 * Turns a pending continue-watching request into a details screen route. It uses the request's
 * media type, id, season and episode. Navigation waits for the caller's gate, and the request is
 * consumed only after it opens.
 */
package com.zenvaria.tv

import androidx.navigation.NavController
import com.zenvaria.tv.data.repository.LauncherContinueWatchingRequest
import com.zenvaria.tv.navigation.Screen

internal suspend fun openPendingLauncherRequest(
    pendingLauncherRequest: LauncherContinueWatchingRequest?,
    canOpenPendingLink: Boolean,
    navController: NavController,
    onConsumeLauncherRequest: () -> Unit
) {
    val request = pendingLauncherRequest ?: return
    if (!canOpenPendingLink) return
    navController.navigate(
        Screen.Details.createRoute(
            mediaType = request.mediaType,
            mediaId = request.mediaId,
            season = request.season,
            episode = request.episode
        )
    ) {
        // Profile selection and everything above it are popped, and launchSingleTop keeps an
        // identical top destination from being pushed again.
        popUpTo(Screen.ProfileSelection.route) { inclusive = true }
        launchSingleTop = true
    }
    onConsumeLauncherRequest()
}
