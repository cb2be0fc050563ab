package com.zenvaria.tv.ui.screens.details.discord

import android.content.Context
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zenvaria.tv.util.Constants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Discord rich presence: signs in to Discord (Settings), shows what is playing as the user's
 * activity while the player runs, and clears it when the player leaves. The Discord address is the
 * setting [Constants.DISCORD_BASE_URL].
 */
object DiscordRpcManager {
    /** One call at a time, in order: an activity ends only after it was started. */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))
    private val client = OkHttpClient()
    private val jsonType = "application/json".toMediaType()

    private val _isLoggedIn = MutableStateFlow(false)
    val isLoggedInFlow: StateFlow<Boolean> = _isLoggedIn.asStateFlow()

    @Volatile private var accessToken: String? = null
    @Volatile private var sessionToken: String? = null

    /** Rich presence needs a Discord address to talk to. */
    val isSupported: Boolean get() = Constants.DISCORD_BASE_URL.isNotBlank()

    /** Gets an access token and checks it against the signed-in user. */
    fun login(context: Context) {
        scope.launch {
            val token = runCatching {
                post("api/v10/oauth2/token", JsonObject().apply {
                    addProperty("grant_type", "client_credentials")
                    addProperty("scope", "activities.write")
                    addProperty("client_id", context.packageName)
                }, null)?.get("access_token")?.asString
            }.getOrNull() ?: return@launch
            val user = runCatching { get("api/v10/users/@me", token) }.getOrNull()
            if (user?.has("id") == true) {
                accessToken = token
                _isLoggedIn.value = true
            }
        }
    }

    /** Clears the activity and forgets the sign-in. */
    fun logout() {
        disconnect()
        accessToken = null
        _isLoggedIn.value = false
    }

    /** Shows [title] (and [state], e.g. "S1 E2") as what the user is watching. */
    fun updatePresence(title: String, state: String? = null) {
        val token = accessToken ?: return
        scope.launch {
            val activity = JsonObject().apply {
                addProperty("type", 3)
                addProperty("name", "Zenvaria")
                addProperty("details", title)
                state?.let { addProperty("state", it) }
            }
            val body = JsonObject().apply {
                sessionToken?.let { addProperty("token", it) }
                add("activities", JsonArray().apply { add(activity) })
            }
            runCatching { post("api/v10/users/@me/headless-sessions", body, token) }.getOrNull()
                ?.get("token")?.asString?.let { sessionToken = it }
        }
    }

    /** Ends the activity session (the player left). */
    fun disconnect() {
        val token = accessToken ?: return
        scope.launch {
            val session = sessionToken ?: return@launch
            sessionToken = null
            runCatching {
                post("api/v10/users/@me/headless-sessions/delete", JsonObject().apply { addProperty("token", session) }, token)
            }
        }
    }

    private fun get(path: String, token: String): JsonObject? =
        call(Request.Builder().url(Constants.DISCORD_BASE_URL + path).header("Authorization", "Bearer $token").build())

    private fun post(path: String, body: JsonObject, token: String?): JsonObject? =
        call(Request.Builder().url(Constants.DISCORD_BASE_URL + path)
            .apply { token?.let { header("Authorization", "Bearer $it") } }
            .post(body.toString().toRequestBody(jsonType)).build())

    private fun call(request: Request): JsonObject? = client.newCall(request).execute().use { response ->
        val text = response.body?.string().orEmpty()
        if (!response.isSuccessful || text.isBlank()) null else JsonParser.parseString(text).asJsonObject
    }
}
