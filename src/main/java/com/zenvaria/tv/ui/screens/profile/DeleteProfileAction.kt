/*
 * Binds one profile to the view model's delete call as a reusable no-argument callback.
 */
package com.zenvaria.tv.ui.screens.profile

import com.zenvaria.tv.data.model.Profile

internal class DeleteProfileAction(private val viewModel: ProfileViewModel, private val profile: Profile) :
    Function0<Unit> {
    override fun invoke() {
        viewModel.deleteProfile(profile)
    }
}
