package com.zenvaria.tv.ui.screens.profile

import com.zenvaria.tv.data.model.Profile

/** The profile picker: the profiles, the active one, and whether manage (edit/delete) mode is on. */
data class ProfileUiState(
    val profiles: List<Profile> = emptyList(),
    val isLoading: Boolean = true,
    val activeProfile: Profile? = null,
    val isManageMode: Boolean = false
)
