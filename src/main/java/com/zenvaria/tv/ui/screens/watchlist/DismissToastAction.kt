/*
 * Wraps the view model's toast dismissal as a no-argument function value for callers to invoke.
 */
package com.zenvaria.tv.ui.screens.watchlist

/** Bound call of [WatchlistViewModel.dismissToast]. */
internal class DismissToastAction(
    private val viewModel: WatchlistViewModel,
) : () -> Unit {
    override operator fun invoke() = viewModel.dismissToast()
}
