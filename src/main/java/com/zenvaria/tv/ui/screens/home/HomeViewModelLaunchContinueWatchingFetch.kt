/*
 * Delegates to refreshContinueWatchingOnly with force set to true.
 */
package com.zenvaria.tv.ui.screens.home

private fun HomeViewModel.launchContinueWatchingFetchBody() {
    refreshContinueWatchingOnly(force = true)
}
