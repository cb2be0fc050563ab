package com.zenvaria.tv.updater

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Where the app's self-update stands, shared by the release check, the download and the home
 * screen's update dialog. [sessionIgnoredTag] is a release put off with "Later" for this run only.
 */
class UpdateStatusManager {
    private val _status = MutableStateFlow<UpdateStatus?>(null)
    val status: StateFlow<UpdateStatus?> = _status.asStateFlow()

    @Volatile var sessionIgnoredTag: String? = null

    fun updateStatus(status: UpdateStatus) {
        _status.value = status
    }
}
