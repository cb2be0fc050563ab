/*
 * Holds the captured arguments for two unrelated Function1 callbacks in one class. Kind 0 fills a
 * lazy list with release calendar content, and kind 1 handles a click on a profile. Each
 * constructor sets the kind and stores its arguments in shared fields whose names fit only one
 * use; for kind 1, locale, scope, requester, function and function1 all hold MutableStates. invoke
 * passes its single argument on as the lazy list scope or the clicked profile.
 */
package unnamed;

import androidx.compose.foundation.layout.BoxWithConstraintsScope;
import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.focus.FocusRequester;

import com.zenvaria.tv.data.model.Profile;
import com.zenvaria.tv.ui.screens.profile.ProfileSelectionScreenKt;
import com.zenvaria.tv.ui.screens.profile.ProfileViewModel;
import com.zenvaria.tv.ui.screens.watchlist.calendar.LibraryCalendarPaneKt;
import com.zenvaria.tv.ui.screens.watchlist.calendar.ReleaseCalendarUiState;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ReleaseCalendarLambda implements Function1 {
    /**
     * 0 selects the calendar list and any other value the profile click; the two constructors set
     * only 0 or 1.
     */
    public final byte kind;
    public final boolean flag;
    public final Object function;
    public final Object function1;
    public final Object listOrModel;
    public final Object locale;
    public final Object requester;
    public final Object scope;
    public final Map profileStates;
    public final Object state0;

    /**
     * Kind 0: stores the list, UI state, locale, flag, layout scope and focus requester in the
     * order calendarListContent takes them, followed by the map and the two callbacks.
     */
    public ReleaseCalendarLambda(List list, ReleaseCalendarUiState releaseCalendarUiState, Locale locale, boolean z, BoxWithConstraintsScope boxWithConstraintsScope, FocusRequester focusRequester, Map map, Function1 function1, Function2 function2) {
        this.kind = 0;
        this.listOrModel = list;
        this.state0 = releaseCalendarUiState;
        this.locale = locale;
        this.flag = z;
        this.scope = boxWithConstraintsScope;
        this.requester = focusRequester;
        this.profileStates = map;
        this.function = function1;
        this.function1 = function2;
    }

    @Override
    public final Object invoke(Object obj) {
        byte b = this.kind;
        Object obj2 = this.function1;
        Object obj3 = this.function;
        Object obj4 = this.requester;
        Object obj5 = this.scope;
        Object obj6 = this.locale;
        Object obj7 = this.state0;
        Object obj8 = this.listOrModel;
        switch (b) {
            case 0:
                // The invoke argument must be the LazyListScope, and it is passed last.
                LazyListScope lazyListScope = (LazyListScope) obj;
                return LibraryCalendarPaneKt.calendarListContent((List) obj8, (ReleaseCalendarUiState) obj7, (Locale) obj6, this.flag, (BoxWithConstraintsScope) obj5, (FocusRequester) obj4, this.profileStates, (Function1) obj3, (Function2) obj2, lazyListScope);
            default:
                // Kind 1 reads the fields directly rather than through the locals and passes the
                // clicked Profile last. Each field is cast back to the type its constructor
                // stored.
                return ProfileSelectionScreenKt.onProfileClick(this.flag, (ProfileViewModel) this.listOrModel, (State) this.state0, (MutableState) this.locale, (MutableState) this.scope, this.profileStates, (MutableState) this.requester, (MutableState) this.function, (MutableState) this.function1, (Profile) obj);
        }
    }

    /**
     * Kind 1: the view model goes in listOrModel and the State in state0. The five MutableStates
     * fill locale, scope, requester, function and function1, in argument order.
     */
    public ReleaseCalendarLambda(boolean z, ProfileViewModel profileViewModel, State state, MutableState mutableState, MutableState mutableState2, Map map, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5) {
        this.kind = 1;
        this.flag = z;
        this.listOrModel = profileViewModel;
        this.state0 = state;
        this.locale = mutableState;
        this.scope = mutableState2;
        this.profileStates = map;
        this.requester = mutableState3;
        this.function = mutableState4;
        this.function1 = mutableState5;
    }
}
