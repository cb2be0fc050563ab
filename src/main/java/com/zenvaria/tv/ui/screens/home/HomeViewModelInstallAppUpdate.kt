/*
 * Installing an update here only stores its tag as ignored in updatePreferences.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.updater.AppUpdate

internal suspend fun HomeViewModel.installAppUpdateBody(update: AppUpdate) {
    updatePreferences.setIgnoredTag(update.tag)
}
