/*
 * Polls Trakt with a device code until the code expires, connecting the account on success and
 * reporting a failure otherwise. Each pass waits the current interval, clamped to the time left,
 * then calls pollForToken. On success it cancels any Simkl polling, marks Trakt connected,
 * rewrites the settings state, and runs the follow-up refreshes and syncs before returning.
 * Failures are sorted by HTTP code: pending, rate-limit and transient answers keep polling, while
 * any other answer ends the loop. After the loop, finishTraktActivationPolling folds the last
 * message into the UI state.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.R
import com.zenvaria.tv.data.api.TraktDeviceCode
import com.zenvaria.tv.data.repository.isTransientTraktPollFailure
import com.zenvaria.tv.data.repository.sync.SyncProvider
import com.zenvaria.tv.data.repository.traktRetryDelayMs
import com.zenvaria.tv.ui.screens.home.ToastType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.HttpException

internal suspend fun SettingsViewModel.startTraktPolling(deviceCode: TraktDeviceCode) {
    // The code lifetime is in seconds, so an expiresIn of 600 sets a deadline 600000 ms from now.
    val expiresAt = System.currentTimeMillis() + deviceCode.expiresIn * 1000
    // An interval of 0 is raised to 1 second, so the loop never spins without waiting. An interval
    // of 5 becomes 5000 ms.
    var intervalMs = deviceCode.interval.coerceAtLeast(1) * 1000L
    var lastMessage: SettingsMessage? = null

    while (System.currentTimeMillis() < expiresAt) {
        val remaining = expiresAt - System.currentTimeMillis()
        // The wait never runs past the deadline. With a 5000 ms interval and 2000 ms left, it
        // sleeps 2000 ms.
        delay(minOf(intervalMs, remaining.coerceAtLeast(0L)))
        // The deadline is checked again after sleeping, so no poll is sent once the code has
        // expired.
        if (System.currentTimeMillis() >= expiresAt) {
            break
        }

        // Only failures of the token poll itself may be retried as transient.
        var tokenReceived = false
        // Set once the UI shows the account as connected. A later failure in the follow-up work
        // then returns quietly instead of being reported as an auth error.
        var connected = false
        try {
            traktRepository.pollForToken(deviceCode.deviceCode)
            tokenReceived = true
            val tokenExpiration = traktRepository.getTokenExpirationDate()
            // Simkl polling is stopped here, and its code and error fields are cleared in the
            // state update below.
            simklPollingJob?.cancel()
            simklPollingJob = null
            syncProviderStore.onProviderConnected(SyncProvider.TRAKT)
            val simklConnected = simklAuthManager.isConnected()
            val mdbListConnected = mdbListRepository.isConnected()
            val prefs = syncProviderStore.getTrackingPreferences()
            _uiState.value = _uiState.value.copy(
                isTraktAuthenticated = true,
                traktAuthOutcome = TraktAuthOutcome.CONNECTED,
                isTraktPolling = false,
                isTraktCodeLoading = false,
                traktTokenExpiration = tokenExpiration,
                traktDeviceCode = null,
                isMdbListConnected = mdbListConnected,
                isSimklConnected = simklConnected,
                simklSyncing = false,
                simklUserCode = null,
                simklVerificationUrl = null,
                simklAuthError = null,
                trackingWatchlistReadMode = prefs.watchlistReadMode,
                trackingContinueReadMode = prefs.continueWatchingReadMode,
                trackingWatchedReadMode = prefs.watchedReadMode,
                trackingWriteToTrakt = prefs.writeToTrakt == true,
                trackingWriteToSimkl = prefs.writeToSimkl == true,
                message = SettingsMessage.Res(R.string.settings_trakt_connected_toast),
                messageType = ToastType.SUCCESS
            )
            connected = true
            // Launched in viewModelScope, so the activation hook runs apart from this polling
            // coroutine.
            viewModelScope.launch {
                onTraktDeviceCodeActivated(deviceCode)
            }
            refreshIntegrationUsernames(
                profileManager.getProfileIdSync(),
                true,
                mdbListConnected,
                simklConnected
            )
            performFullSync(silent = true)
            traktRepository.clearContinueWatchingCache()
            runCatching { traktRepository.getContinueWatching() }
            syncLocalStateToCloud(syncIfAuthenticated = true, forceRequest = true)
            runCatching { launcherContinueWatchingRepository.refreshForCurrentProfile() }
            return
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that cancelling the polling job stops the loop instead
            // of being handled as a poll failure.
            throw e
        } catch (e: Exception) {
            if (connected) return
            val errorCode = (e as? HttpException)?.code()
            // A 400 or "pending" answer means the user has not approved yet. The message is
            // cleared and polling goes on.
            if (errorCode == 400 || e.message?.contains("400") == true || e.message?.contains("pending", ignoreCase = true) == true) {
                lastMessage = null
            } else if (errorCode == 429) {
                val retryAfterHeader = (e as? HttpException)?.response()?.headers()?.get("Retry-After")
                // On a rate limit, the next interval comes from the Retry-After header, with the
                // current interval plus one second as the other input (5000 gives 6000).
                intervalMs = traktRetryDelayMs(
                    retryAfterHeader,
                    intervalMs + 1000L
                )
                lastMessage = null
            } else if (!tokenReceived && isTransientTraktPollFailure(e)) {
                // A transient failure keeps polling but keeps its message, in case the code
                // expires before another answer arrives.
                lastMessage = e.message.orMessage(SettingsMessage.Res(R.string.settings_trakt_auth_failed))
            } else {
                lastMessage = when (errorCode) {
                    404 -> SettingsMessage.Res(R.string.settings_trakt_code_invalid)
                    // A 409 keeps any earlier message rather than replacing it.
                    409 -> lastMessage ?: SettingsMessage.Res(R.string.settings_trakt_code_used)
                    410 -> SettingsMessage.Res(R.string.settings_trakt_code_expired)
                    null -> e.message.orMessage(SettingsMessage.Res(R.string.settings_trakt_auth_failed))
                    418 -> SettingsMessage.Res(R.string.settings_trakt_denied)
                    else -> SettingsMessage.Res(R.string.settings_trakt_auth_failed_code, listOf(errorCode))
                }
                // Any other failure ends polling at once.
                break
            }
        }
    }

    // This is reached on expiry or after a break. lastMessage is null if the last answer was
    // pending or rate-limited.
    _uiState.value = finishTraktActivationPolling(
        _uiState.value,
        lastMessage
    )
}
