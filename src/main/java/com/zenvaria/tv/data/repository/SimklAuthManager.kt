package com.zenvaria.tv.data.repository

import android.content.Context
import com.zenvaria.tv.data.api.SimklApi
import com.zenvaria.tv.data.repository.sync.SyncProvider
import com.zenvaria.tv.data.repository.sync.SyncProviderStore
import com.zenvaria.tv.util.Constants

/**
 * The profile's Simkl sign-in by PIN: [startPin] gives the code the user enters on Simkl's
 * page, [pollPin] stores the token once the code was entered.
 */
class SimklAuthManager(
    context: Context,
    private val simklApi: SimklApi,
    private val profileManager: ProfileManager,
    private val syncProviderStore: SyncProviderStore
) {
    data class Pin(val userCode: String, val verificationUrl: String, val intervalSeconds: Int, val expiresInSeconds: Int)

    private val prefs = context.getSharedPreferences("simkl", Context.MODE_PRIVATE)

    val clientId: String get() = Constants.SIMKL_CLIENT_ID

    private fun key() = "${profileManager.getProfileIdSync()}_access_token"

    fun isConnected(): Boolean = getAccessToken() != null

    fun getAccessToken(): String? = prefs.getString(key(), null)

    suspend fun startPin(): Pin {
        val pin = simklApi.requestPin(clientId)
        check(pin.result == "OK" && pin.userCode != null) { "Simkl PIN refused: ${pin.message}" }
        return Pin(pin.userCode, pin.verificationUrl.orEmpty(), pin.interval ?: 5, pin.expiresIn ?: 900)
    }

    /** One poll: true once the PIN was entered (the token is then stored), false while pending. */
    suspend fun pollPin(userCode: String): Boolean {
        val status = simklApi.checkPin(userCode, clientId)
        val token = status.accessToken?.takeIf { status.result == "OK" } ?: run {
            if (status.message?.contains("pending", ignoreCase = true) == true) return false
            throw IllegalStateException("Simkl PIN failed: ${status.message}")
        }
        prefs.edit().putString(key(), token).apply()
        syncProviderStore.onProviderConnected(SyncProvider.SIMKL)
        return true
    }

    fun disconnect() {
        prefs.edit().remove(key()).apply()
        syncProviderStore.onProviderDisconnected(SyncProvider.SIMKL)
    }
}
