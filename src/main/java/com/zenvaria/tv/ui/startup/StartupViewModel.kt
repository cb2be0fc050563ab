package com.zenvaria.tv.ui.startup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.repository.AuthRepository
import com.zenvaria.tv.data.repository.AuthState
import com.zenvaria.tv.navigation.Screen
import com.zenvaria.tv.util.Constants
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Picks where the app starts once the stored cloud session has been read: the cloud login when a
 * cloud account is set up but not signed in, else profile selection. Null until then.
 */
class StartupViewModel(private val authRepository: AuthRepository) : ViewModel() {
    val startRoute: StateFlow<String?> by lazy { createLazyValue(this) }

    companion object {
        private fun routeFor(state: AuthState): String? = when {
            state is AuthState.Loading -> null
            state is AuthState.NotAuthenticated && Constants.SUPABASE_URL.isNotBlank() -> Screen.Login.route
            else -> Screen.ProfileSelection.route
        }

        @JvmStatic
        fun createLazyValue(viewModel: StartupViewModel): StateFlow<String?> {
            val auth = viewModel.authRepository.authState
            // Decided once: signing in or out later navigates, it does not move the start.
            var decided: String? = null
            return auth.map { state -> decided ?: routeFor(state).also { decided = it } }
                .stateIn(viewModel.viewModelScope, SharingStarted.Eagerly, routeFor(auth.value).also { decided = it })
        }
    }
}
