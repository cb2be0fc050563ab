package com.zenvaria.tv.data.repository

import android.content.Context
import com.zenvaria.tv.util.Constants
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.gotrue.Auth
import io.github.jan.supabase.gotrue.AuthConfig
import io.github.jan.supabase.gotrue.MemoryCodeVerifierCache
import io.github.jan.supabase.gotrue.SessionManager
import io.github.jan.supabase.gotrue.SessionStatus
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.providers.builtin.Email
import io.github.jan.supabase.gotrue.user.UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Sign-in to the cloud account (a Supabase project, through the gotrue client): e-mail and
 * password, a pair code approved on another device, or a panel login that forces the signed-in
 * state. The session is kept in SharedPreferences.
 */
class AuthRepository(
    private val context: Context,
    private val okHttpClient: OkHttpClient
) {
    /** A pair code shown on the TV; [deviceCode] is what the TV polls with. */
    data class PairCode(val code: String, val deviceCode: String, val intervalSeconds: Int, val expiresInSeconds: Int)

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val prefs = context.getSharedPreferences("cloud_auth", Context.MODE_PRIVATE)
    /** Null while no cloud account is set up (Constants.SUPABASE_URL blank). */
    private val supabase: SupabaseClient? by lazy { if (Constants.SUPABASE_URL.isBlank()) null else createLazyValue(this) }
    private val _authState = MutableStateFlow<AuthState>(AuthState.Loading)
    val authState: StateFlow<AuthState> = _authState.asStateFlow()

    @Volatile
    private var panelUser: Pair<String, String>? = null

    init {
        val client = supabase
        if (client == null) _authState.value = AuthState.NotAuthenticated
        else scope.launch {
            client.auth.sessionStatus.collect { status ->
                _authState.value = when (status) {
                    is SessionStatus.Authenticated -> AuthState.Authenticated(
                        status.session.user?.id ?: "",
                        status.session.user?.email
                    )
                    is SessionStatus.LoadingFromStorage -> AuthState.Loading
                    else -> panelUser?.let { AuthState.Authenticated(it.first, it.second) } ?: AuthState.NotAuthenticated
                }
            }
        }
    }

    fun isAuthenticated(): Boolean = _authState.value is AuthState.Authenticated

    /** The cloud account's user id, when signed in to it with a session. */
    fun getUserId(): String? = supabase?.auth?.currentSessionOrNull()?.user?.id

    /** A valid access token of the session for table calls, or null when not signed in. */
    suspend fun getAccessToken(): String? {
        val auth = supabase?.auth ?: return null
        auth.awaitInitialization()
        return auth.currentSessionOrNull()?.accessToken
    }

    suspend fun signInWithEmail(email: String, password: String): Result<Unit> = runCatching {
        cloud().auth.signInWith(Email) {
            this.email = email.trim()
            this.password = password
        }
    }

    suspend fun signUpWithEmail(email: String, password: String): Result<Unit> = runCatching {
        cloud().auth.signUpWith(Email) {
            this.email = email.trim()
            this.password = password
        }
        Unit
    }

    suspend fun signOut() {
        panelUser = null
        supabase?.auth?.let { auth ->
            runCatching { auth.signOut() }
            auth.clearSession()
        }
        _authState.value = AuthState.NotAuthenticated
    }

    /** Asks the cloud account for a pair code that a signed-in device can approve. */
    suspend fun startPairing(): PairCode = withContext(Dispatchers.IO) {
        val json = post("functions/v1/tv-pair/start", JSONObject())
            ?: throw IllegalStateException("pair code request failed")
        PairCode(json.getString("code"), json.getString("device_code"), json.optInt("interval", 5), json.optInt("expires_in", 600))
    }

    /**
     * Polls once: true once the code was approved and the session is imported, false while the
     * approval is pending; an expired or unknown code throws.
     */
    suspend fun pollPairing(deviceCode: String): Boolean = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(Constants.SUPABASE_URL.trimEnd('/') + "/functions/v1/tv-pair/poll")
            .header("apikey", Constants.SUPABASE_ANON_KEY)
            .post(JSONObject().put("device_code", deviceCode).toString().toRequestBody(JSON))
            .build()
        val body = okHttpClient.newCall(request).execute().use { response ->
            if (response.code == 428) return@withContext false
            if (!response.isSuccessful) throw IllegalStateException("pair code ${response.code}")
            response.body?.string().orEmpty()
        }
        cloud().auth.importSession(SESSION_JSON.decodeFromString(UserSession.serializer(), body))
        true
    }

    /** Marks the panel's user as signed in without a cloud session (the panel login did the check). */
    fun panelForceAuthenticated(user: String, displayName: String) {
        panelUser = user to displayName
        _authState.value = AuthState.Authenticated(user, displayName)
    }

    private fun cloud(): SupabaseClient = supabase ?: throw IllegalStateException("no cloud account is set up")

    private fun post(path: String, body: JSONObject): JSONObject? {
        val request = Request.Builder()
            .url(Constants.SUPABASE_URL.trimEnd('/') + "/" + path)
            .header("apikey", Constants.SUPABASE_ANON_KEY)
            .post(body.toString().toRequestBody(JSON))
            .build()
        return okHttpClient.newCall(request).execute().use { response ->
            if (response.isSuccessful) JSONObject(response.body?.string() ?: "{}") else null
        }
    }

    /** Keeps the session across restarts. */
    private inner class PrefsSessionManager : SessionManager {
        override suspend fun saveSession(session: UserSession) {
            prefs.edit().putString(KEY_SESSION, SESSION_JSON.encodeToString(UserSession.serializer(), session)).apply()
        }

        override suspend fun loadSession(): UserSession? = prefs.getString(KEY_SESSION, null)?.let {
            runCatching { SESSION_JSON.decodeFromString(UserSession.serializer(), it) }.getOrNull()
        }

        override suspend fun deleteSession() {
            prefs.edit().remove(KEY_SESSION).apply()
        }
    }

    companion object {
        private const val KEY_SESSION = "session"
        private val JSON = "application/json".toMediaType()
        private val SESSION_JSON = Json { ignoreUnknownKeys = true; encodeDefaults = true }

        /** The client, made on first use. */
        @JvmStatic
        fun createLazyValue(repository: AuthRepository): SupabaseClient =
            createSupabaseClient(Constants.SUPABASE_URL, Constants.SUPABASE_ANON_KEY) {
                install(Auth) { configureAuth(repository, this) }
            }

        /** Session kept in the app's preferences; no lifecycle hooks (refresh runs on use). */
        @JvmStatic
        fun configureAuth(repository: AuthRepository, config: AuthConfig): Any {
            config.sessionManager = repository.PrefsSessionManager()
            config.codeVerifierCache = MemoryCodeVerifierCache()
            config.enableLifecycleCallbacks = false
            return Unit
        }
    }
}
