/*
 * Records an avatar's latest layout coordinates in a map shared across items, keyed by profile id.
 */
package com.zenvaria.tv.ui.screens.profile

import androidx.compose.ui.layout.LayoutCoordinates
import com.zenvaria.tv.data.model.Profile

internal class ProfileCoordinatesCallback(
    private val avatarCoordinatesMap: MutableMap<String, LayoutCoordinates>,
    private val profile: Profile
) : Function1<LayoutCoordinates, Unit> {
    override fun invoke(coordinates: LayoutCoordinates) {
        // Each invocation replaces the earlier entry, so the map keeps only the newest
        // coordinates.
        avatarCoordinatesMap[profile.id] = coordinates
    }
}
