/*
 * Forces a watched-badge refresh on the view model every time the upstream flow emits.
 */
package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.flow.FlowCollector

internal class BadgeRefreshCollector(private val viewModel: HomeViewModel) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel.refreshWatchedBadges(force = true)
    }
}
