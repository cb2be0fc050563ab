/*
 * Holds the login screen state: loading and error status, the auth state, an optional Google
 * sign-in request and a readiness flag.
 */
package com.zenvaria.tv.ui.screens.login

import androidx.credentials.GetCredentialRequest

import com.zenvaria.tv.data.repository.AuthState

data class LoginUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val authState: AuthState = AuthState.Loading,
    val googleSignInRequest: GetCredentialRequest? = null,
    val loginReady: Boolean = false,
)
