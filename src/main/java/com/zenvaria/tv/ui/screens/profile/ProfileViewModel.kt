package com.zenvaria.tv.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.data.repository.AuthRepository
import com.zenvaria.tv.data.repository.CloudSyncRepository
import com.zenvaria.tv.data.repository.ProfileRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Profile selection: observes the stored profiles and the active one, adds, edits and deletes
 * profiles, and activates the picked one once its PIN (if any) matches. After a fresh cloud
 * login it restores the account's profiles once.
 */
class ProfileViewModel(
    val profileRepository: ProfileRepository,
    val cloudSyncRepository: CloudSyncRepository,
    private val authRepository: AuthRepository
) : ViewModel() {
    val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    var lastInitialRestoreUserId: String? = null

    init {
        viewModelScope.launch { profileRepository.profiles.collect(ProfileViewModelObserveProfiles1_1(this@ProfileViewModel)) }
        viewModelScope.launch { profileRepository.activeProfile.collect(ProfileViewModelObserveProfiles2_1(this@ProfileViewModel)) }
        viewModelScope.launch {
            authRepository.authState.collect(ProfileViewModelRestoreCloudProfilesForFreshLogin1_1(this@ProfileViewModel, this))
        }
    }

    fun loadProfiles() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                profiles = profileRepository.getProfiles(),
                activeProfile = profileRepository.getActiveProfile(),
                isLoading = false
            )
        }
    }

    fun toggleManageMode() {
        _uiState.value = _uiState.value.copy(isManageMode = !_uiState.value.isManageMode)
    }

    /** Adds a profile; a blank name is refused (false). */
    fun createProfile(name: String, pin: String?): Boolean {
        if (name.isBlank()) return false
        viewModelScope.launch { profileRepository.createProfile(name, pin = pin) }
        return true
    }

    /** Renames [profile] and sets or clears its PIN; a blank name is refused (false). */
    fun updateProfile(profile: Profile, name: String, pin: String?): Boolean {
        if (name.isBlank()) return false
        viewModelScope.launch { profileRepository.updateProfile(profile.copy(name = name.trim(), pin = pin)) }
        return true
    }

    fun deleteProfile(profile: Profile) {
        viewModelScope.launch { profileRepository.deleteProfile(profile.id) }
    }

    /** Focus rests on [profile], the likely next pick. */
    fun preloadForProfile(profile: Profile) {
        // The home data this would warm up belongs to the home screen, which reads it itself.
    }

    fun isPinValid(profile: Profile, pin: String?): Boolean = profileRepository.verifyPin(profile, pin)

    /** Makes [profile] active and then calls [onActivated]; nothing happens if the PIN is wrong. */
    fun selectProfile(profile: Profile, pin: String?, onActivated: (Profile) -> Unit): Boolean {
        if (!isPinValid(profile, pin)) return false
        viewModelScope.launch {
            if (profileRepository.setActiveProfile(profile.id)) onActivated(profile)
        }
        return true
    }
}
