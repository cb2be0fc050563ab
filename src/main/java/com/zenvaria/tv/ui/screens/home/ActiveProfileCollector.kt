/*
 * Reacts to each emitted active profile id: the first id is only recorded before fetching
 * continue-watching, a repeated id is ignored, and a different id resets per-profile state,
 * reloads home data and refetches continue-watching.
 */
package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.flow.FlowCollector

internal class ActiveProfileCollector(private val viewModel: HomeViewModel) : FlowCollector<String> {
    override suspend fun emit(profileId: String) {
        when (viewModel.activeRuntimeProfileId) {
            null -> {
                viewModel.activeRuntimeProfileId = profileId
                viewModel.launchContinueWatchingFetch()
            }
            profileId -> Unit
            else -> {
                viewModel.resetProfileRuntimeState(profileId)
                viewModel.loadHomeData()
                viewModel.launchContinueWatchingFetch()
            }
        }
    }
}
