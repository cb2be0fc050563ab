/*
 * Binds one profile to the view model's preloadForProfile call, run each time this callback fires.
 */
package com.zenvaria.tv.ui.screens.profile

import com.zenvaria.tv.data.model.Profile

internal class PreloadProfileAction(private val viewModel: ProfileViewModel, private val profile: Profile) :
    Function0<Unit> {
    override fun invoke() {
        viewModel.preloadForProfile(profile)
    }
}
