/*
 * Wraps requestCategoryLockToggle as a three-argument callback that takes a type, an id and an
 * unlock flag. The current profile and three dialog states are captured at construction.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.Profile
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

// Function reference to the local requestCategoryLockToggle of LiveTvScreen.
internal class RequestCategoryLockToggleRef(
    private val currentProfile: Profile?,
    private val showMissingProfilePinDialog: MutableState<Boolean>,
    private val lockedGroupPinError: MutableState<String?>,
    private val pendingLockedGroupAction: MutableState<LockedGroupPinAction?>,
) : FunctionReferenceImpl(
    3,
    Intrinsics.Kotlin::class.java,
    "requestCategoryLockToggle",
    "LiveTvScreen\$requestCategoryLockToggle(Lcom/zenvaria/tv/data/model/Profile;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ljava/lang/String;Ljava/lang/String;Z)V",
    0
), (String, String, Boolean) -> Any? {
    /**
     * The profile is fixed for each instance, so a profile change needs a new reference. The three
     * MutableState holders are shared with the screen and are read when each call runs.
     */
    override fun invoke(type: String, id: String, unlock: Boolean) {
        requestCategoryLockToggle(
            currentProfile, showMissingProfilePinDialog, lockedGroupPinError, pendingLockedGroupAction, type, id, unlock
        )
    }
}
