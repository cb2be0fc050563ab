/*
 * Packs a kind byte and five captured values into one Function1, so that many unrelated callbacks
 * share a single class. invoke casts each slot to the type its case expects and hands the slots,
 * together with the argument, to a named function, returning that function's result. Kinds 0 to 12
 * each have their own case. Every other value, including the 13 set by the LinkedHashMap
 * constructor, goes to the default. The constructors differ in parameter order: some fix the kind
 * and some take it as an argument. Each one must put values in the slots its case reads, because a
 * mismatch only shows up as a ClassCastException inside invoke.
 */
package unnamed;

import android.app.Activity;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.foundation.text.KeyboardActionScope;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.focus.FocusState;
import androidx.compose.ui.platform.SoftwareKeyboardController;

import com.zenvaria.tv.data.model.MediaItem;
import com.zenvaria.tv.data.model.StreamSource;
import com.zenvaria.tv.data.model.Subtitle;
import com.zenvaria.tv.data.repository.ProfileRepository;
import com.zenvaria.tv.ui.components.DragReorderState;
import com.zenvaria.tv.ui.components.StreamSelectorKt;
import com.zenvaria.tv.ui.screens.details.DetailsScreenKt;
import com.zenvaria.tv.ui.screens.details.DetailsViewModel;
import com.zenvaria.tv.ui.screens.home.HomeBackPress;
import com.zenvaria.tv.ui.screens.home.HomeScreenKt;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;
import com.zenvaria.tv.ui.screens.player.tv.ArvioTvPlayerKt;
import com.zenvaria.tv.ui.screens.search.SearchScreenKt;
import com.zenvaria.tv.ui.screens.search.SearchViewModel;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.CategorySidebarKt;
import com.zenvaria.tv.ui.screens.tv.live.EnrichedChannel;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.SearchOverlayKt;
import com.zenvaria.tv.ui.screens.watchlist.WatchlistScreenKt;
import com.zenvaria.tv.util.DeviceType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

// Shared lambda class: kind selects which lambda body the captured values are passed to.
public final class DispatchLambda implements Function1 {
    /**
     * Selects the branch in invoke; each constructor sets it once, either as a fixed value or from
     * a parameter.
     */
    public final byte kind;
    /**
     * Untyped captured slots; what each one must hold depends on kind, as the casts in invoke
     * show.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * Fixes kind 9 and fills the slots in the same order that case 9 passes them on: keyboard
     * controller, list state, coroutine scope, state holder and focus requester.
     */
    public DispatchLambda(SoftwareKeyboardController keyboardController, LazyListState lazyListState, CoroutineScope coroutineScope, MutableState mutableState, FocusRequester focusRequester) {
        this.kind = (byte) 9;
        this.first = keyboardController;
        this.second = lazyListState;
        this.third = coroutineScope;
        this.fourth = mutableState;
        this.fifth = focusRequester;
    }

    @Override
    public final Object invoke(Object argument) {
        // Targets do not take slots in slot order. Case 0, for example, passes fourth before
        // second, and case 2 passes third before second, so reorder parameters with care.
        switch (this.kind) {
            // The argument is cast to a different type in each case, Boolean in case 1 for
            // instance, so an argument of the wrong type fails here rather than at construction.
            case 0:
                return ArvioTvPlayerKt.onStreamSelected((Function1) this.first, (CoroutineScope) this.third, (MutableState) this.fourth, (MutableState) this.second, (FocusRequester) this.fifth, (StreamSource) argument);
            case 1:
                return CategorySidebarKt.onFocusChanged((Function1) this.first, (MutableState) this.fourth, (MutableState) this.second, (MutableState) this.third, (MutableState) this.fifth, (Boolean) argument);
            case 2:
                return DetailsScreenKt.onIndexSelected((DetailsViewModel) this.first, (MutableIntState) this.third, (MutableIntState) this.second, (MutableState) this.fourth, (MutableIntState) this.fifth, (Integer) argument);
            case 3:
                return HomeScreenKt.onFocusStateChanged((HomeBackPress) this.first, (MutableState) this.fourth, (MutableState) this.second, (MutableLongState) this.third, (MutableState) this.fifth, (FocusState) argument);
            case 4:
                return HomeScreenKt.onMediaItemSelected((Function1) this.first, (Function1) this.third, (Function2) this.fourth, (Function1) this.second, (MediaItemHandler) this.fifth, (MediaItem) argument);
            case 5:
                // Cases 5, 6, 11, 12 and the default all receive a LazyListScope as their
                // argument, while cases 7 and 10 receive a DisposableEffectScope.
                return LiveTvScreenKt.channelListContent((List) this.third, (EnrichedChannel) this.fourth, (String) this.second, (Modifier) this.fifth, (Function1) this.first, (LazyListScope) argument);
            case 6:
                return MobilePlayerPanelsKt.subtitleListContent((List) this.third, (Subtitle) this.fourth, (Function1) this.first, (NoArgAction) this.second, (String) this.fifth, (LazyListScope) argument);
            case 7:
                return PlayerScreenKt.playerDisposableEffect((DeviceType) this.first, (DeviceHelper) this.third, (Activity) this.fifth, (MutableState) this.fourth, (MutableState) this.second, (DisposableEffectScope) argument);
            case 8:
                return ProfileRepository.handleProfileJson((String) this.first, (ProfileRepository) this.third, (List) this.fourth, (Set) this.second, (String) this.fifth, (JSONObject) argument);
            case 9:
                return SearchOverlayKt.onSearchAction((SoftwareKeyboardController) this.first, (LazyListState) this.second, (CoroutineScope) this.third, (MutableState) this.fourth, (FocusRequester) this.fifth, (KeyboardActionScope) argument);
            case 10:
                return SearchScreenKt.searchDisposableEffect((SearchScreenState) this.first, (SearchViewModel) this.third, (SoftwareKeyboardController) this.second, (MutableState) this.fourth, (MutableLongState) this.fifth, (DisposableEffectScope) argument);
            case 11:
                return SettingsScreenKt.reorderListContent((List) this.third, (String) this.fourth, (List) this.second, (DragReorderState) this.fifth, (Function1) this.first, (LazyListScope) argument);
            case 12:
                return StreamSelectorKt.streamListContent((List) this.third, (List) this.fourth, (StreamSource) this.second, (StreamSource) this.fifth, (Function1) this.first, (LazyListScope) argument);
            // Reached for any kind outside 0 to 12. The LinkedHashMap constructor sets 13 to land
            // here, and any other unlisted kind passed to a constructor also ends up here.
            default:
                return WatchlistScreenKt.watchlistContent((LinkedHashMap) this.third, (List) this.fourth, (String) this.second, (Function1) this.first, (Function1) this.fifth, (LazyListScope) argument);
        }
    }

    /**
     * Takes the kind as a parameter and routes its two MutableState parameters to fourth and
     * fifth, which suits cases 1 and 3, since both cast those slots to MutableState.
     */
    public DispatchLambda(byte kind, MutableState fourth, MutableState fifth, Object first, Object third, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    /**
     * Fixes kind 7; deviceType, deviceHelper and activity go to first, third and fifth, the slots
     * case 7 casts them from.
     */
    public DispatchLambda(DeviceType deviceType, DeviceHelper deviceHelper, Activity activity, MutableState fourth, MutableState second) {
        this.kind = (byte) 7;
        this.first = deviceType;
        this.third = deviceHelper;
        this.fifth = activity;
        this.fourth = fourth;
        this.second = second;
    }

    /**
     * Kind is passed in; the four MutableState parameters fill fourth, second, third and fifth,
     * the shape that case 1 reads.
     */
    public DispatchLambda(Object first, MutableState fourth, MutableState second, MutableState third, MutableState fifth, byte kind) {
        this.kind = kind;
        this.first = first;
        this.fourth = fourth;
        this.second = second;
        this.third = third;
        this.fifth = fifth;
    }

    /**
     * Fully untyped overload for any kind; only the caller can match slots to the chosen case,
     * since nothing is checked until invoke.
     */
    public DispatchLambda(Object first, Object third, Object fourth, Object second, Object fifth, byte kind) {
        this.kind = kind;
        this.first = first;
        this.third = third;
        this.fourth = fourth;
        this.second = second;
        this.fifth = fifth;
    }

    /**
     * Fixes kind 13, which has no case of its own and so always dispatches through the default
     * branch.
     */
    public DispatchLambda(LinkedHashMap linkedHashMap, List list, String str, Function1 first, Function1 fifth) {
        this.kind = (byte) 13;
        this.third = linkedHashMap;
        this.fourth = list;
        this.second = str;
        this.first = first;
        this.fifth = fifth;
    }

    /**
     * Fixes kind 6 and places list, subtitle, callback, action and string where case 6 reads them.
     */
    public DispatchLambda(List list, Subtitle subtitle, Function1 function, NoArgAction noArgAction, String str) {
        this.kind = (byte) 6;
        this.third = list;
        this.fourth = subtitle;
        this.first = function;
        this.second = noArgAction;
        this.fifth = str;
    }

    /**
     * Kind is passed in; a List in third and a Function1 in first fit cases 5, 11 and 12, which
     * all cast those two slots that way.
     */
    public DispatchLambda(List list, Object fourth, Object second, Object fifth, Function1 function, byte kind) {
        this.kind = kind;
        this.third = list;
        this.fourth = fourth;
        this.second = second;
        this.fifth = fifth;
        this.first = function;
    }
}
