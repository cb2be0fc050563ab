/*
 * Shows the profile picker and routes every profile action through dialogs. ProfileSelectionScreen
 * collects the view model's state and keeps local UI state: which ProfileDialog is open, whether a
 * profile is being activated, and one FocusRequester per profile. A profile click goes through
 * onProfileClick, which opens the PIN or edit dialog or calls activate. The PIN dialog's answer
 * goes through openWithPin, or, in manage mode, leads to the edit dialog. activate marks the
 * screen as transitioning and asks the view model to select the profile, calling onProfileSelected
 * once that finishes. While a dialog is open the picker is not composed, and closing the dialog
 * returns focus to the first entry.
 */
package com.zenvaria.tv.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.zenvaria.tv.ProfileGlassUi
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.ui.theme.Pink
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary

/** Which dialog is open over the picker. */
sealed class ProfileDialog {
    /**
     * Add carries no profile, while Edit and Pin carry the profile they act on; the screen's when
     * matches Add by equality and the other two by type.
     */
    data object Add : ProfileDialog()
    data class Edit(val profile: Profile) : ProfileDialog()
    data class Pin(val profile: Profile) : ProfileDialog()
}

/**
 * "Who's watching?": the profiles in a row with an add button after them. A click opens the
 * profile (through its PIN if it has one); in manage mode a click edits it and its corner button
 * deletes it.
 */
@Composable
fun ProfileSelectionScreen(viewModel: ProfileViewModel, onProfileSelected: (Profile) -> Unit) {
    // collectAsState recomposes the screen on each new ProfileUiState, such as a changed profile
    // list or a toggle of manage mode.
    val uiState = viewModel.uiState.collectAsState()
    // null means no dialog; the three dialogs share this one state, so at most one is open at a
    // time.
    val dialog = remember { mutableStateOf<ProfileDialog?>(null) }
    // Set by activate and cleared in the selection callback; while it is true, onProfileClick
    // ignores clicks.
    val isTransitioning = remember { mutableStateOf(false) }
    val transitionProfile = remember { mutableStateOf<Profile?>(null) }
    // A plain map rather than Compose state, so writing to it never triggers a recomposition.
    val avatarCoordinatesMap = remember { mutableMapOf<String, LayoutCoordinates>() }
    val addFocused = remember { mutableIntStateOf(0) }
    val profiles = uiState.value.profiles
    // Rebuilt only when the count changes, and position i always gets requester i: deleting one
    // profile and adding another keeps the same list.
    val focusRequesters = remember(profiles.size) { List(profiles.size) { FocusRequester() } }
    val addRequester = remember { FocusRequester() }
    // isManageMode is read from the current state each time the lambda runs, so a mode toggle
    // needs no new lambda.
    val handleProfileClick: (Profile) -> Unit = { profile ->
        onProfileClick(uiState.value.isManageMode, viewModel, uiState, dialog, isTransitioning, transitionProfile, onProfileSelected, profile)
    }

    // Keyed on the count and on whether a dialog is open, so it reruns after a profile is added or
    // removed and after any dialog closes; while a dialog is open it returns at once.
    LaunchedEffect(profiles.size, dialog.value == null) {
        if (dialog.value != null) return@LaunchedEffect
        // The row's items are placed a frame after this effect starts.
        repeat(3) {
            // Each pass waits one frame, then tries the first profile, or the add button when
            // there are none. A requestFocus that throws is caught and retried on the next frame,
            // for at most three frames.
            withFrameNanos { }
            if (runCatching { (focusRequesters.firstOrNull() ?: addRequester).requestFocus() }.isSuccess) return@LaunchedEffect
        }
    }

    Box(ProfileGlassUi.scene(Modifier.fillMaxSize(), currentComposer), contentAlignment = Alignment.Center) {
        // The picker steps aside while a dialog is open, so the remote's focus stays in the dialog.
        if (dialog.value == null) Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(stringResource(R.string.profile_who_is_watching), color = TextPrimary, fontSize = 30.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(32.dp))
            // The row holds the profiles followed by one add item, so with no profiles the add
            // button is its only entry.
            LazyRow(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                val itemContent = ProfileItemContent(
                    profiles, AvatarSize, focusRequesters, avatarCoordinatesMap, handleProfileClick, viewModel, uiState,
                    isTransitioning, transitionProfile
                )
                items(
                    count = profiles.size,
                    key = ItemKeyLambda({ _, profile -> profile.id }, profiles),
                    contentType = ItemPlaceholderLambda(profiles)
                ) { index -> itemContent(this, index) }
                // Opening the Add dialog removes this whole column from composition; focus comes
                // back through the effect above once the dialog closes.
                item {
                    Column(
                        Modifier
                            .focusRequester(addRequester)
                            .onFocusChanged(unnamed.IntStateCallback(addFocused, 16) as (FocusState) -> Unit)
                            .clickable { dialog.value = ProfileDialog.Add },
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // CircleShape on the ring matches the disc that addButtonContent draws
                        // inside the same AvatarSize box.
                        Box(Modifier.size(AvatarSize).focusRing(addFocused.intValue == 1, CircleShape)) { addButtonContent(ComposableSingletonsProfileSelectionScreenKt.`lambda$2090623951`, this) }
                        Spacer(Modifier.height(8.dp))
                        // The label brightens from TextSecondary to TextPrimary while the add
                        // button holds focus.
                        Text(stringResource(R.string.profile_add), color = if (addFocused.intValue == 1) TextPrimary else TextSecondary)
                    }
                }
            }
            Spacer(Modifier.height(32.dp))
            // The manage toggle keeps its own focus state, and its label switches between done and
            // manage with isManageMode.
            val manageFocused = remember { mutableIntStateOf(0) }
            Box(
                Modifier
                    .onFocusChanged(unnamed.IntStateCallback(manageFocused, 17) as (FocusState) -> Unit)
                    .focusRing(manageFocused.intValue == 1, RoundedCornerShape(8.dp))
                    .clickable { viewModel.toggleManageMode() }
                    .padding(horizontal = 20.dp, vertical = 10.dp)
            ) {
                Text(
                    stringResource(if (uiState.value.isManageMode) R.string.profile_done else R.string.profile_manage),
                    color = TextPrimary
                )
            }
        }
        // The dialogs sit outside the picker Column, so they stay composed while the picker is
        // removed.
        when (val open = dialog.value) {
            // Add starts empty; a false from createProfile for a blank name keeps the dialog open.
            ProfileDialog.Add -> ProfileEditDialog(
                title = stringResource(R.string.profile_add), initialName = "", initialPin = "",
                onSave = { name, pin -> viewModel.createProfile(name, pin) },
                onDismiss = { dialog.value = null }
            )
            is ProfileDialog.Edit -> ProfileEditDialog(
                title = stringResource(R.string.profile_edit), initialName = open.profile.name, initialPin = open.profile.pin.orEmpty(),
                onSave = { name, pin -> viewModel.updateProfile(open.profile, name, pin) },
                onDismiss = { dialog.value = null }
            )
            is ProfileDialog.Pin -> PinEntryDialog(
                profile = open.profile,
                onSubmit = { pin ->
                    if (uiState.value.isManageMode) {
                        // In manage mode a correct PIN swaps the PIN dialog for the edit dialog
                        // instead of activating the profile; the Boolean goes back to the PIN
                        // dialog either way.
                        viewModel.isPinValid(open.profile, pin).also { if (it) dialog.value = ProfileDialog.Edit(open.profile) }
                    } else openWithPin(viewModel, open.profile, dialog, isTransitioning, transitionProfile, onProfileSelected, pin)
                },
                onDismiss = { dialog.value = null }
            )
            // No dialog open: nothing is drawn over the picker.
            null -> Unit
        }
    }
}

/**
 * A profile was clicked: a PIN-locked one asks for its PIN first; in manage mode it then opens for
 * editing; any other one becomes active.
 */
fun onProfileClick(
    isManageMode: Boolean,
    viewModel: ProfileViewModel,
    uiState: State<ProfileUiState>,
    dialog: MutableState<ProfileDialog?>,
    isTransitioning: MutableState<Boolean>,
    transitionProfile: MutableState<Profile?>,
    onProfileSelected: (Profile) -> Unit,
    profile: Profile
): Any {
    // A click during an activation is ignored, so a second press cannot start another selection.
    if (isTransitioning.value) return Unit
    // The PIN check comes first, so a locked profile asks for its PIN in both modes; the PIN
    // dialog's onSubmit then decides between editing and opening it.
    when {
        profile.pin != null -> dialog.value = ProfileDialog.Pin(profile)
        isManageMode -> dialog.value = ProfileDialog.Edit(profile)
        else -> activate(viewModel, profile, null, isTransitioning, transitionProfile, onProfileSelected)
    }
    return uiState.value
}

/** The PIN dialog's input for [profile]: true and the profile opens if it matches. */
fun openWithPin(
    viewModel: ProfileViewModel,
    profile: Profile,
    dialog: MutableState<ProfileDialog?>,
    isTransitioning: MutableState<Boolean>,
    transitionProfile: MutableState<Profile?>,
    onProfileSelected: (Profile) -> Unit,
    pin: String
): Boolean {
    // A wrong PIN returns false and leaves the dialog open; activate checks the same PIN again
    // through selectProfile.
    if (!viewModel.isPinValid(profile, pin)) return false
    // Clearing the dialog first brings the picker back into composition while the profile is being
    // activated.
    dialog.value = null
    activate(viewModel, profile, pin, isTransitioning, transitionProfile, onProfileSelected)
    return true
}

private fun activate(
    viewModel: ProfileViewModel,
    profile: Profile,
    pin: String?,
    isTransitioning: MutableState<Boolean>,
    transitionProfile: MutableState<Profile?>,
    onProfileSelected: (Profile) -> Unit
) {
    // isTransitioning is set before the call and cleared only in the callback that selectProfile
    // runs after the repository activates the profile; transitionProfile records which profile is
    // on its way.
    isTransitioning.value = true
    transitionProfile.value = profile
    viewModel.selectProfile(profile, pin) {
        isTransitioning.value = false
        onProfileSelected(it)
    }
}

/** The add button's face: [content] (the plus icon) on a translucent disc. */
@Composable
fun addButtonContent(content: @Composable () -> Unit, scope: BoxScope) {
    // matchParentSize exists only in BoxScope, so with(scope) is needed for the disc to fill the
    // caller's AvatarSize box.
    with(scope) {
        Box(Modifier.matchParentSize().background(Color.White.copy(alpha = 0.12f), CircleShape)) { content() }
    }
}

/** The focus ring of the entry at [selectedIndex], drawn over its box. */
@Composable
fun selectedIndexContent(selectedIndex: MutableIntState, scope: BoxScope) {
    // selectedIndex holds 1 while the entry is focused, as set by onProfileFocusChanged in
    // ProfileAvatar; any other value draws nothing.
    with(scope) {
        if (selectedIndex.intValue == 1) Box(Modifier.matchParentSize().border(3.dp, Color.White, CircleShape))
    }
}

/**
 * The same 1/0 encoding as the dialog's focus handlers; ProfileAvatar calls it from its focus
 * listener.
 */
fun onProfileFocusChanged(state: MutableIntState, focusState: FocusState): Any {
    state.intValue = if (focusState.isFocused) 1 else 0
    return Unit
}

fun onAddProfileFocusChanged(state: MutableIntState, focusState: FocusState): Any {
    state.intValue = if (focusState.isFocused) 1 else 0
    return Unit
}

fun onEditFocusChanged(state: MutableIntState, focusState: FocusState): Any {
    state.intValue = if (focusState.isFocused) 1 else 0
    return Unit
}

/**
 * Size of each profile's disc and of the add button; a profile column is 16 dp wider than this.
 */
private val AvatarSize = 120.dp

/**
 * When not focused the modifier is returned unchanged, so no border is drawn at all rather than a
 * transparent one.
 */
private fun Modifier.focusRing(focused: Boolean, shape: androidx.compose.ui.graphics.Shape): Modifier =
    if (focused) border(3.dp, Color.White, shape) else this

/**
 * One profile: a coloured disc with the initial, the name under it, a lock when it has a PIN and,
 * in manage mode, a delete button.
 */
@Composable
fun ProfileAvatar(
    profile: Profile,
    isManageMode: Boolean,
    isActive: Boolean,
    avatarSize: Dp,
    isTransitioning: Boolean,
    modifier: Modifier = Modifier,
    onGloballyPositioned: (LayoutCoordinates) -> Unit,
    onClick: () -> Unit,
    onFocused: () -> Unit,
    onDeleteClick: () -> Unit
) {
    // The entry's own focus flag in the 1/0 form; it drives the white ring and the name colour.
    val focused = remember { mutableIntStateOf(0) }
    val deleteRequester = remember { FocusRequester() }
    // The whole column is the focus and click target; gaining focus also calls onFocused.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier
            .width(avatarSize + 16.dp)
            // In manage mode DOWN reaches the delete button, which sits inside this entry.
            .focusProperties { if (isManageMode) down = deleteRequester }
            .onFocusChanged { onProfileFocusChanged(focused, it); if (it.isFocused) onFocused() }
            .clickable(onClick = onClick)
    ) {
        Box(
            Modifier
                .size(avatarSize)
                .onGloballyPositioned(onGloballyPositioned)
                .background(avatarColor(profile), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // Only the first character, upper-cased; an empty name leaves the disc with no letter.
            Text(profile.name.take(1).uppercase(), color = Color.White, fontSize = 44.sp, fontWeight = FontWeight.Bold)
            selectedIndexContent(focused, this)
            // A pink ring marks the active profile, or one being transitioned, and can show
            // together with the white focus ring.
            if (isActive || isTransitioning) {
                Box(Modifier.matchParentSize().border(2.dp, Pink, CircleShape))
            }
            if (profile.pin != null) {
                Icon(Icons.Default.Lock, stringResource(R.string.profile_locked), Modifier.align(Alignment.BottomEnd).size(24.dp), tint = Color.White)
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(profile.name, color = if (focused.intValue == 1) TextPrimary else TextSecondary, maxLines = 1)
        // deleteRequester is attached only inside this block, and the focusProperties above point
        // Down at it only in manage mode, so the two stay in step.
        if (isManageMode) {
            val deleteFocused = remember { mutableStateOf(false) }
            Spacer(Modifier.height(6.dp))
            // This button tracks focus with a Boolean; its content description adds the profile
            // name, so each delete button is announced separately.
            Box(Modifier.focusRequester(deleteRequester).focusRing(deleteFocused.value, CircleShape).onFocusChanged { deleteFocused.value = it.isFocused }
                .clickable(onClick = onDeleteClick).padding(4.dp)) {
                Icon(Icons.Default.Close, stringResource(R.string.profile_delete) + " " + profile.name, Modifier.size(20.dp), tint = Color.White)
            }
        }
    }
}

/**
 * Palette that avatarColor picks from; its size sets the modulus used there.
 */
private val AvatarColors = listOf(Color(0xFF3D5AFE), Color(0xFFE5487F), Color(0xFF00897B), Color(0xFFF4511E), Color(0xFF8E24AA))

/**
 * floorMod keeps the index in 0..4 even for a negative hash: a hashCode of -7 gives index 3, where
 * % would give -2. The same id always maps to the same colour.
 */
private fun avatarColor(profile: Profile): Color = AvatarColors[Math.floorMod(profile.id.hashCode(), AvatarColors.size)]
