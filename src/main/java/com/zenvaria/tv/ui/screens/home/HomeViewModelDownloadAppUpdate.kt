/*
 * Downloads an update asset into an updates folder under the cache directory, first reporting
 * Downloading at zero progress. On success it sets ReadyToInstall with the file path and then
 * starts installation; any thrown error sets Failure with its message or a fallback string.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.R
import com.zenvaria.tv.updater.AppUpdate
import com.zenvaria.tv.updater.UpdateStatus
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HomeViewModel.downloadAppUpdateBody(update: AppUpdate) {
    updateStatusManager.updateStatus(UpdateStatus.Downloading(0f, update))
    // Each match of FILE_NAME_REGEX in the asset name becomes an underscore before it names the
    // cached file.
    val safeName = HomeVMRegexes.FILE_NAME_REGEX.replace(update.assetName, "_")
    val targetFile = File(File(context.cacheDir, "updates"), safeName)
    val result = withContext(Dispatchers.IO) {
        runCatching { downloadUpdateFile(update, targetFile) }
    }
    result.onSuccess { downloaded ->
        updateStatusManager.updateStatus(UpdateStatus.ReadyToInstall(downloaded.absolutePath, update))
        installAppUpdateOrRequestPermission()
    }.onFailure { error ->
        updateStatusManager.updateStatus(
            UpdateStatus.Failure(error.message ?: context.getString(R.string.update_download_failed), update)
        )
    }
}
