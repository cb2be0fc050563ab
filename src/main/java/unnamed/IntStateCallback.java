/*
 * Serves as one Function1 implementation for many UI callbacks that update a shared
 * MutableIntState. The kind byte fixed at construction selects which screen-level handler receives
 * the state and the incoming argument. The argument is cast according to kind: Integer for index
 * changes, Boolean for visibility toggles, IntSize for size changes and FocusState for focus
 * changes. A caller must pass the matching type, or the cast throws ClassCastException. Each
 * handler's return value is returned unchanged.
 */
package unnamed;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.ui.focus.FocusState;
import androidx.compose.ui.unit.IntSize;

import com.zenvaria.tv.ui.components.ProfileIndicatorKt;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerControlsKt;
import com.zenvaria.tv.ui.screens.player.tv.ArvioTvPlayerKt;
import com.zenvaria.tv.ui.screens.player.tv.TvPlayerControlsKt;
import com.zenvaria.tv.ui.screens.profile.PinEntryDialogKt;
import com.zenvaria.tv.ui.screens.profile.ProfileDialogsKt;
import com.zenvaria.tv.ui.screens.profile.ProfileSelectionScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;

import kotlin.jvm.functions.Function1;

public final class IntStateCallback implements Function1 {
    /**
     * Selects the target handler. Values 0 through 26 are matched explicitly, and any other byte
     * value, negatives included, falls to the TV controls size handler.
     */
    public final byte kind;
    /**
     * Passed as the first argument to every handler; which handler receives it depends only on
     * kind.
     */
    public final MutableIntState state;

    /**
     * The parameter order is state first and kind last, the reverse of the field order.
     */
    public IntStateCallback(MutableIntState mutableIntState, byte b) {
        this.kind = b;
        this.state = mutableIntState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int intValue;
        IntSize intSize;
        FocusState focusState;
        boolean booleanValue;
        // Each case unboxes its own argument type, because neighbouring kinds for the same screen
        // take different types.
        switch (this.kind) {
            case 0:
                // Kinds 0 to 2 route index changes to the TV player handlers. Example: kind 1 with
                // argument 4 calls onMenuIndexChanged(state, 4).
                intValue = ((Integer) obj).intValue();
                return ArvioTvPlayerKt.onTrackIndexChanged(this.state, intValue);
            case 1:
                intValue = ((Integer) obj).intValue();
                return ArvioTvPlayerKt.onMenuIndexChanged(this.state, intValue);
            case 2:
                intValue = ((Integer) obj).intValue();
                return ArvioTvPlayerKt.onOptionIndexChanged(this.state, intValue);
            case 3:
                // Kind 3 is the one mobile handler here and expects an IntSize rather than an
                // index.
                intSize = (IntSize) obj;
                return MobilePlayerControlsKt.onControlsSizeChanged(this.state, intSize);
            case 4:
                // Kinds 4 and 5 route focus events from the PIN entry dialog.
                focusState = (FocusState) obj;
                return PinEntryDialogKt.onPinFieldFocusChanged(this.state, focusState);
            case 5:
                focusState = (FocusState) obj;
                return PinEntryDialogKt.onKeypadFocusChanged(this.state, focusState);
            case 6:
                // Kinds 6 to 10 serve the player screen and mix index, visibility and size
                // arguments, so passing an Integer to kind 7 fails the Boolean cast.
                intValue = ((Integer) obj).intValue();
                return PlayerScreenKt.onTrackIndexChanged(this.state, intValue);
            case 7:
                booleanValue = ((Boolean) obj).booleanValue();
                return PlayerScreenKt.onControlsVisibilityChanged(this.state, booleanValue);
            case 8:
                booleanValue = ((Boolean) obj).booleanValue();
                return PlayerScreenKt.onOverlayVisibilityChanged(this.state, booleanValue);
            case 9:
                intValue = ((Integer) obj).intValue();
                return PlayerScreenKt.onOptionIndexChanged(this.state, intValue);
            case 10:
                intSize = (IntSize) obj;
                return PlayerScreenKt.onPlayerSizeChanged(this.state, intSize);
            case 11:
                // Kinds 11 to 17 route focus events from the profile dialogs, the indicator and
                // the selection screen.
                focusState = (FocusState) obj;
                return ProfileDialogsKt.onNameFieldFocusChanged(this.state, focusState);
            case 12:
                focusState = (FocusState) obj;
                return ProfileDialogsKt.onConfirmFocusChanged(this.state, focusState);
            case 13:
                focusState = (FocusState) obj;
                return ProfileDialogsKt.onCancelFocusChanged(this.state, focusState);
            case 14:
                focusState = (FocusState) obj;
                return ProfileIndicatorKt.onIndicatorFocusChanged(this.state, focusState);
            case 15:
                focusState = (FocusState) obj;
                return ProfileSelectionScreenKt.onProfileFocusChanged(this.state, focusState);
            case 16:
                focusState = (FocusState) obj;
                return ProfileSelectionScreenKt.onAddProfileFocusChanged(this.state, focusState);
            case 17:
                focusState = (FocusState) obj;
                return ProfileSelectionScreenKt.onEditFocusChanged(this.state, focusState);
            case 18:
                // Kinds 18 to 24 route settings index changes. Example: kind 19 with argument 3
                // calls onItemIndexChanged(state, 3).
                intValue = ((Integer) obj).intValue();
                return SettingsScreenKt.onSectionIndexChanged(this.state, intValue);
            case 19:
                intValue = ((Integer) obj).intValue();
                return SettingsScreenKt.onItemIndexChanged(this.state, intValue);
            case 20:
                intValue = ((Integer) obj).intValue();
                return SettingsScreenKt.onSubItemIndexChanged(this.state, intValue);
            case 21:
                intValue = ((Integer) obj).intValue();
                return SettingsScreenKt.onDialogIndexChanged(this.state, intValue);
            case 22:
                intValue = ((Integer) obj).intValue();
                return SettingsScreenKt.onPickerIndexChanged(this.state, intValue);
            case 23:
                intValue = ((Integer) obj).intValue();
                return SettingsScreenKt.onListIndexChanged(this.state, intValue);
            case 24:
                intValue = ((Integer) obj).intValue();
                return SettingsScreenKt.onMenuIndexChanged(this.state, intValue);
            case 25:
                // Kinds 25 and 26 cast inline to FocusState for settings focus events.
                return SettingsScreenKt.onSectionFocusChanged(this.state, (FocusState) obj);
            case 26:
                return SettingsScreenKt.onItemFocusChanged(this.state, (FocusState) obj);
            default:
                // Covers every byte outside 0 to 26 and treats the argument as an IntSize, so a
                // mistyped kind surfaces as a cast failure here.
                intSize = (IntSize) obj;
                return TvPlayerControlsKt.onControlsSizeChanged(this.state, intSize);
        }
    }
}
