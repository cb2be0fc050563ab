/*
 * Exposes normalizeLanguage as a function value bound to this view model.
 */
package com.zenvaria.tv.ui.screens.player

internal fun PlayerViewModel.normalizeLanguageRef(): (String) -> String =
    this::normalizeLanguage
