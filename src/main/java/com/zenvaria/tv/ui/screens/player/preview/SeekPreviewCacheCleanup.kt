/*
 * Removes regular .jpg and .tmp files directly under the seek_previews cache folder; subfolders
 * and other extensions are kept.
 */
package com.zenvaria.tv.ui.screens.player.preview

import java.io.File
import java.io.FileFilter

internal class SeekPreviewCacheCleanup(
    private val provider: SeekPreviewFrameProvider,
) {
    // Deletes cached preview frames and leftover temporary files.
    fun run() {
        val current = File(provider.appContext.cacheDir, "seek_previews").listFiles(VideoFileFilter)
        // listFiles returns null if the folder is missing; orEmpty turns that into no work.
        current.orEmpty().forEach { file ->
            file.delete()
        }
    }

    private object VideoFileFilter: FileFilter {
        override fun accept(file: File): Boolean =
            file.isCachedFrameFile()
    }

    private companion object {
        fun File.isCachedFrameFile(): Boolean =
            isFile && extension in setOf("jpg", "tmp")
    }
}
