package com.zenvaria.tv.ui.startup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.repository.AuthRepository
import com.zenvaria.tv.data.repository.AuthState
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Holds the app back until the stored cloud session has been read, so profile selection starts
 * with the account's state known (a fresh login restores the account's profiles).
 */
class StartupViewModel(private val authRepository: AuthRepository) : ViewModel() {
    val isReady: StateFlow<Boolean> by lazy { createLazyValue(this) }

    companion object {
        @JvmStatic
        fun createLazyValue(viewModel: StartupViewModel): StateFlow<Boolean> =
            viewModel.authRepository.authState
                .map { it !is AuthState.Loading }
                .stateIn(viewModel.viewModelScope, SharingStarted.Eagerly, viewModel.authRepository.authState.value !is AuthState.Loading)
    }
}
