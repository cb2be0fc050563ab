/*
 * Copies each emitted profile list into the view model's shared UI state.
 */
package com.zenvaria.tv.ui.screens.profile

import com.zenvaria.tv.data.model.Profile
import kotlinx.coroutines.flow.FlowCollector

class ProfileViewModelObserveProfiles1_1(private val `viewModel`: ProfileViewModel) : FlowCollector<List<Profile>> {
  public override suspend fun emit(value: List<Profile>) {
    // Loading clears once any profile arrives; an empty list keeps the prior flag.
    viewModel._uiState.value = viewModel._uiState.value.copy(
      profiles = value,
      isLoading = viewModel._uiState.value.isLoading && value.isEmpty()
    )
  }
}
