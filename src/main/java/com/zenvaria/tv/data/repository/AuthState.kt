package com.zenvaria.tv.data.repository

/** Whether the app is signed in to the cloud account. */
sealed class AuthState {
    /** The stored session is still being read. */
    data object Loading : AuthState()

    data object NotAuthenticated : AuthState()

    data class Authenticated(val userId: String, val email: String? = null) : AuthState()
}
