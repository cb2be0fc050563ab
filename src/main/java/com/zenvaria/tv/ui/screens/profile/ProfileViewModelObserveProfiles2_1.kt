/*
 * Mirrors each emitted active profile, null included, into the view model's UI state without
 * touching other fields.
 */
package com.zenvaria.tv.ui.screens.profile

import com.zenvaria.tv.data.model.Profile
import kotlinx.coroutines.flow.FlowCollector

class ProfileViewModelObserveProfiles2_1(private val `viewModel`: ProfileViewModel) : FlowCollector<Profile?> {
  public override suspend fun emit(value: Profile?) {
    viewModel._uiState.value = viewModel._uiState.value.copy(activeProfile = value)
  }
}
