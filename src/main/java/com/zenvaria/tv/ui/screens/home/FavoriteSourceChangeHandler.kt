/*
 * Delegates a favorites source change to the view model so it rebuilds its favorite TV content.
 */
package com.zenvaria.tv.ui.screens.home

internal class FavoriteSourceChangeHandler(private val viewModel: HomeViewModel) {
    suspend operator fun invoke(sourceKey: String) {
        viewModel.rebuildFavoriteTvAfterSourceChange()
    }
}
