/*
 * Binds one profile to the supplied click handler as a no-argument callback for the avatar.
 */
package com.zenvaria.tv.ui.screens.profile

import com.zenvaria.tv.data.model.Profile

internal class ProfileClickAction(
    private val handleProfileClick: (Profile) -> Unit,
    private val profile: Profile
) : Function0<Unit> {
    override fun invoke() {
        handleProfileClick(profile)
    }
}
