/*
 * Restores profiles from the cloud once per newly signed-in user when local profiles are not
 * meaningful. A pull runs on the IO dispatcher with an 18-second timeout and is retried once after
 * 1.2 seconds if it fails. The local repository is then reread into UI state.
 */
package com.zenvaria.tv.ui.screens.profile

import com.zenvaria.tv.data.repository.AuthState
import com.zenvaria.tv.data.repository.CloudSyncRepository
import com.zenvaria.tv.data.model.Profile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class ProfileViewModelRestoreCloudProfilesForFreshLogin1_1(
  private val `viewModel`: ProfileViewModel,
  private val `$receiver`: CoroutineScope,
) : FlowCollector<AuthState> {
  public override suspend fun emit(value: AuthState) {
    // Forgetting the user lets a later sign-in restore again, and a lingering loading state falls
    // back to a local load.
    if (value !is AuthState.Authenticated) {
      viewModel.lastInitialRestoreUserId = null
      if (viewModel._uiState.value.isLoading) {
        viewModel.loadProfiles()
      }
      return
    }
    val userId: String = value.userId
    // A repeat emission for the same user, or meaningful local data, skips the restore.
    if (viewModel.lastInitialRestoreUserId == userId) return
    if (viewModel.cloudSyncRepository.hasMeaningfulLocalProfiles()) return
    viewModel.lastInitialRestoreUserId = userId
    val cachedProfiles: List<Profile>? = try {
      viewModel.profileRepository.getProfiles()
    } catch (_: Throwable) {
      null
    }
    // Show loading only when nothing cached exists; a failed read counts as empty.
    if (cachedProfiles.isNullOrEmpty()) {
      viewModel._uiState.value = viewModel._uiState.value.copy(isLoading = true)
    }

    // A timeout gives null, which is mapped to FAILED.
    val firstPull = withContext(Dispatchers.IO) {
        withTimeoutOrNull(18_000L) {
          viewModel.cloudSyncRepository.pullFromCloud(false)
        } ?: CloudSyncRepository.RestoreResult.FAILED
      }

    // Retry once after a short pause if the first pull failed
    if (firstPull == CloudSyncRepository.RestoreResult.FAILED) {
      delay(1_200)
      withContext(Dispatchers.IO) {
        withTimeoutOrNull(18_000L) {
          viewModel.cloudSyncRepository.pullFromCloud(false)
        } ?: CloudSyncRepository.RestoreResult.FAILED
      }
    }

    // Reread local data whatever the pull result, then end loading.
    val refreshedProfiles = viewModel.profileRepository.getProfiles()
    val refreshedActiveProfile = viewModel.profileRepository.getActiveProfile()
    viewModel._uiState.value = viewModel._uiState.value.copy(
      profiles = refreshedProfiles,
      activeProfile = refreshedActiveProfile,
      isLoading = false
    )
  }
}
