/*
 * Each of the four states carries its AppUpdate; having no status at all is null in
 * UpdateStatusManager's flow.
 */
package com.zenvaria.tv.updater

/** Where the app's self-update stands. */
sealed class UpdateStatus {
    data class UpdateAvailable(val update: AppUpdate) : UpdateStatus()
    data class Downloading(val progress: Float, val update: AppUpdate) : UpdateStatus()
    data class ReadyToInstall(val filePath: String, val update: AppUpdate) : UpdateStatus()
    data class Failure(val message: String, val update: AppUpdate) : UpdateStatus()
}
