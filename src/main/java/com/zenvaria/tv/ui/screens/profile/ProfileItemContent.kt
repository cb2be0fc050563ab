/*
 * Renders one entry of a lazy profile list. It looks up the profile by index, derives its
 * manage-mode, active and transitioning flags from the shared state holders, and draws a
 * ProfileAvatar with per-profile callbacks. Reading those states inside the composable makes each
 * item recompose when they change. focusRequesters is indexed in step with items, so it must be at
 * least as long.
 */
package com.zenvaria.tv.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Dp
import com.zenvaria.tv.data.model.Profile

/**
 * Item content for itemsIndexed: shows the avatar of the profile at the given index.
 */
class ProfileItemContent(
    private val items: List<Profile>,
    private val avatarSize: Dp,
    private val focusRequesters: List<FocusRequester>,
    private val avatarCoordinatesMap: MutableMap<String, LayoutCoordinates>,
    private val handleProfileClick: (Profile) -> Unit,
    private val viewModel: ProfileViewModel,
    private val uiState: State<ProfileUiState>,
    private val isTransitioning: MutableState<Boolean>,
    private val transitionProfile: MutableState<Profile?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Throws if index is outside items; the lazy list passes only valid indices.
        val profile = items[index]
        val isManageMode = uiState.value.isManageMode
        // Comparison is by id, so a null active profile leaves every item inactive.
        val isActive = uiState.value.activeProfile?.id == profile.id
        val size = avatarSize
        // Only the matching profile animates: if isTransitioning is true but transitionProfile is
        // null, no item does.
        val isTrans = isTransitioning.value && transitionProfile.value?.id == profile.id
        ProfileAvatar(
            profile = profile,
            isManageMode = isManageMode,
            isActive = isActive,
            avatarSize = size,
            isTransitioning = isTrans,
            modifier = Modifier.focusRequester(focusRequesters[index]),
            onGloballyPositioned = remember(avatarCoordinatesMap, profile) {
                // Keying remember on the map and profile keeps this callback instance across
                // recompositions until either key changes.
                ProfileCoordinatesCallback(avatarCoordinatesMap, profile)
            },
            onClick = remember(handleProfileClick, profile) { ProfileClickAction(handleProfileClick, profile) },
            onFocused = remember(viewModel, profile) { PreloadProfileAction(viewModel, profile) },
            onDeleteClick = remember(viewModel, profile) { DeleteProfileAction(viewModel, profile) }
        )
    }
}
