package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.CloudProfileRecord
import com.zenvaria.tv.data.api.SupabaseApi
import com.zenvaria.tv.data.model.KidsAgeLevel
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Keeps the profiles (with PIN and kids level) and the watchlist in the cloud account's tables:
 * [pushToCloud] writes the device's state, [pullFromCloud] restores it on a device.
 */
class CloudSyncRepository(
    private val authRepository: AuthRepository,
    private val profileRepository: ProfileRepository,
    private val watchlistRepository: WatchlistRepository,
    private val watchHistoryRepository: WatchHistoryRepository,
    private val supabaseApi: SupabaseApi
) {
    enum class RestoreResult { RESTORED, NO_DATA, FAILED }

    private val mutex = Mutex()
    private val _status = MutableStateFlow(CloudSyncStatus.IDLE)
    val status: StateFlow<CloudSyncStatus> = _status.asStateFlow()

    /** True when the device has profiles of its own that a restore must not overwrite. */
    suspend fun hasMeaningfulLocalProfiles(): Boolean = profileRepository.getProfiles().isNotEmpty()

    /** Writes the profiles (removing deleted ones) and the active profile's watchlist; false if not signed in or failed. */
    suspend fun pushToCloud(): Boolean = sync("push") { token, userId ->
        val local = profileRepository.getProfiles()
        val now = WatchHistoryRepository.nowIso()
        if (local.isNotEmpty()) {
            supabaseApi.upsertProfiles(token, local.map {
                CloudProfileRecord(userId, it.id, it.name, it.kidsLevel?.name, it.pin, now)
            })
        }
        val localIds = local.map { it.id }.toSet()
        supabaseApi.getProfiles(token, "eq.$userId")
            .filter { it.profileId !in localIds }
            .forEach { supabaseApi.deleteProfile(token, "eq.$userId", "eq.${it.profileId}") }
        watchlistRepository.pushToCloud(token, userId)
        true
    } ?: false

    /**
     * Restores the account's profiles onto the device ([force] also over profiles the device
     * has), then reloads history and watchlist from the cloud.
     */
    suspend fun pullFromCloud(force: Boolean): RestoreResult = sync("pull") { token, userId ->
        val remote = supabaseApi.getProfiles(token, "eq.$userId")
        if (remote.isEmpty()) return@sync RestoreResult.NO_DATA
        if (force || !hasMeaningfulLocalProfiles()) {
            profileRepository.replaceProfiles(remote.map { it.toProfile() })
        }
        watchHistoryRepository.clearProfileCaches()
        watchlistRepository.restoreFromCloud(token, userId)
        RestoreResult.RESTORED
    } ?: RestoreResult.FAILED

    private suspend fun <T> sync(label: String, block: suspend (String, String) -> T): T? = withContext(Dispatchers.IO) {
        mutex.withLock {
            val userId = authRepository.getUserId()
            val token = authRepository.getAccessToken()
            if (userId == null || token == null) {
                _status.value = CloudSyncStatus.SIGNED_OUT
                return@withLock null
            }
            _status.value = CloudSyncStatus.SYNCING
            try {
                block("Bearer $token", userId).also { _status.value = CloudSyncStatus.SYNCED }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                AppLogger.w(TAG, "$label failed: ${e.message}")
                _status.value = CloudSyncStatus.FAILED
                null
            }
        }
    }

    private fun CloudProfileRecord.toProfile() = Profile(
        id = profileId,
        name = name,
        kidsLevel = kidsLevel?.let { level -> KidsAgeLevel.entries.firstOrNull { it.name == level } },
        pin = pin
    )

    companion object {
        private const val TAG = "CloudSync"
    }
}
