/*
 * One-argument function serving as seven closures: it keeps a kind byte and six Object slots, and
 * invoke casts the slots to the types that kind expects and passes them, with its argument, to one
 * top-level function. Typed constructors for kinds 2, 3, 4 and 6 store parameters in shuffled
 * slots so invoke hands them back in constructor order; the generic constructor fills slots in
 * order and takes the kind explicitly. Types are not checked when stored, so a mismatch shows up
 * as ClassCastException only when invoke runs.
 */
package unnamed;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.focus.FocusRequester;

import com.zenvaria.tv.ui.components.ContextAction;
import com.zenvaria.tv.ui.components.ContextMenuKt;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.PlayerViewModel;
import com.zenvaria.tv.ui.screens.settings.CommunityAddonsBrowserKt;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsViewModel;
import com.zenvaria.tv.ui.screens.tv.TvScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.PlaylistDropdownKt;
import com.zenvaria.tv.ui.screens.tv.live.TouchCategoryRailKt;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

public final class ScreenLambda3 implements Function1 {
    public final byte kind;
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    public final Object arg4;
    public final Object arg5;
    public final Object arg3;

    /**
     * Kind 2: the focus requester goes to arg3 and the two mutable states to arg4 and arg5,
     * matching the order case 2 reads them.
     */
    public ScreenLambda3(PlayerViewModel playerViewModel, CoroutineScope coroutineScope, State state, MutableState mutableState, MutableState mutableState2, FocusRequester focusRequester) {
        this.kind = 2;
        this.arg0 = playerViewModel;
        this.arg1 = coroutineScope;
        this.arg2 = state;
        this.arg4 = mutableState;
        this.arg5 = mutableState2;
        this.arg3 = focusRequester;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kinds 0, 1 and 5 read arg0 through arg5 in order, as the generic constructor stores
        // them; kind 1 with six actions calls onContextAction with arg0 through arg5 and then the
        // action.
        switch (this.kind) {
            case 0:
                return CommunityAddonsBrowserKt.addonListItems((List) arg0, (Set) arg1, (Set) arg2, (Map) arg3, (MutableState) arg4, (MutableState) arg5, (LazyListScope) obj);
            case 1:
                return ContextMenuKt.onContextAction((NoArgAction) arg0, (NoArgAction) arg1, (NoArgAction) arg2, (NoArgAction) arg3, (NoArgAction) arg4, (NoArgAction) arg5, (ContextAction) obj);
            case 2:
                return PlayerScreenKt.playerSessionEffect((PlayerViewModel) arg0, (CoroutineScope) arg1, (State) arg2, (MutableState) arg4, (MutableState) arg5, (FocusRequester) arg3, (Integer) obj);
            case 3:
                return PlaylistDropdownKt.playlistItems((List) arg0, (String) arg1, (FocusRequester) arg2, (Function1) arg3, (FocusRequester) arg5, (MutableState) arg4, (LazyListScope) obj);
            case 4:
                return SettingsScreenKt.onSettingsValueChange((SettingsViewModel) arg0, (MutableState) arg4, (MutableState) arg5, (MutableIntState) arg1, (MutableIntState) arg2, (MutableState) arg3, (String) obj);
            case 5:
                return TouchCategoryRailKt.categoryRailItems((List) arg0, (NoArgAction) arg1, (List) arg2, (String) arg3, (MutableState) arg4, (Function1) arg5, (LazyListScope) obj);
            // Handles kind 6 from the list constructor, and any kind outside 0 to 5 given to the
            // generic constructor.
            default:
                return TvScreenKt.onChannelIndexSelected((List) arg0, (MutableIntState) arg1, (MutableState) arg4, (MutableState) arg5, (MutableState) arg2, (MutableState) arg3, (Integer) obj);
        }
    }

    /**
     * Kind 4: the two int states sit in arg1 and arg2 so case 4 reads arg0, arg4, arg5, arg1,
     * arg2, arg3 and rebuilds this parameter order.
     */
    public ScreenLambda3(SettingsViewModel settingsViewModel, MutableState mutableState, MutableState mutableState2, MutableIntState mutableIntState, MutableIntState mutableIntState2, MutableState mutableState3) {
        this.kind = 4;
        this.arg0 = settingsViewModel;
        this.arg4 = mutableState;
        this.arg5 = mutableState2;
        this.arg1 = mutableIntState;
        this.arg2 = mutableIntState2;
        this.arg3 = mutableState3;
    }

    /**
     * The caller must pair the kind with values of the types that branch casts to.
     */
    public ScreenLambda3(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6, byte b) {
        this.kind = b;
        this.arg0 = obj;
        this.arg1 = obj2;
        this.arg2 = obj3;
        this.arg3 = obj4;
        this.arg4 = obj5;
        this.arg5 = obj6;
    }

    /**
     * Kind 6; told apart from the kind 3 constructor only by the types after the leading List.
     */
    public ScreenLambda3(List list, MutableIntState mutableIntState, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4) {
        this.kind = 6;
        this.arg0 = list;
        this.arg1 = mutableIntState;
        this.arg4 = mutableState;
        this.arg5 = mutableState2;
        this.arg2 = mutableState3;
        this.arg3 = mutableState4;
    }

    /**
     * Kind 3: the second focus requester goes to arg5 and the state to arg4, matching case 3's
     * read order.
     */
    public ScreenLambda3(List list, String str, FocusRequester focusRequester, Function1 function1, FocusRequester focusRequester2, MutableState mutableState) {
        this.kind = 3;
        this.arg0 = list;
        this.arg1 = str;
        this.arg2 = focusRequester;
        this.arg3 = function1;
        this.arg5 = focusRequester2;
        this.arg4 = mutableState;
    }
}
