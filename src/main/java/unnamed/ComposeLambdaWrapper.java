/*
 * Packs the arguments of six different composable calls into one Function2, so one class can stand
 * in for six lambdas: home media info, mobile control bar, player message, settings toggle, player
 * panel option and skip-intro button. A constructor records the kind byte and the captured values.
 * Later, invoke receives the Composer and a boxed Integer, switches on kind, and calls the
 * matching function with the stored values cast back. Fields are reused across kinds, so what
 * arg0, arg1, arg2 and modifier hold depends on the kind.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;

import com.zenvaria.tv.data.model.MediaItem;
import com.zenvaria.tv.data.repository.SkipInterval;
import com.zenvaria.tv.ui.components.SettingsRowsKt;
import com.zenvaria.tv.ui.screens.home.HomeScreenKt;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerControlsKt;
import com.zenvaria.tv.ui.screens.player.tv.TvPlayerPanelsKt;
import com.zenvaria.tv.ui.screens.player.tv.TvSkipIntroButtonKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposeLambdaWrapper implements Function2 {
    /**
     * Chooses the target in invoke: 0 is home media info, 1 mobile controls bar, 2 player message,
     * 3 settings toggle, 4 panel option row, and any other value the skip-intro button.
     */
    public final byte kind;
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    /**
     * intArg0 and intArg1 are passed through unchanged as the two int arguments just before the
     * Composer, in every kind.
     */
    public final int intArg0;
    public final int intArg1;
    /**
     * Typed Object because kind 2 casts this value to a String, while every other kind casts it to
     * a Modifier.
     */
    public final Object modifier;
    public final boolean firstFlag;
    public final boolean secondFlag;

    /**
     * Kind 0: the media item goes in arg0 and the two strings in arg1 and arg2, in the order
     * mediaItemInfo takes them.
     */
    public ComposeLambdaWrapper(MediaItem mediaItem, String str, String str2, boolean firstFlag, boolean secondFlag, Modifier modifier, int i, int i2) {
        this.kind = 0;
        this.arg0 = mediaItem;
        this.arg1 = str;
        this.arg2 = str2;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.modifier = modifier;
        this.intArg0 = i;
        this.intArg1 = i2;
    }

    /**
     * obj must be the Composer and obj2 a boxed Integer, and unboxing throws if obj2 is null. Each
     * cast matches the constructor that set the kind. If the kind-taking constructor stores values
     * with a kind that does not fit them, invoke fails with ClassCastException.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        byte b = this.kind;
        Object obj3 = this.modifier;
        Object obj4 = this.arg2;
        Object obj5 = this.arg1;
        Object obj6 = this.arg0;
        switch (b) {
            case 0:
                return HomeScreenKt.mediaItemInfo((MediaItem) obj6, (String) obj5, (String) obj4, this.firstFlag, this.secondFlag, (Modifier) obj3, this.intArg0, this.intArg1, (Composer) obj, ((Integer) obj2).intValue());
            case 1:
                return MobilePlayerControlsKt.mobileControlsBar(this.firstFlag, this.secondFlag, (NoArgAction) obj6, (NoArgAction) obj5, (NoArgAction) obj4, (Modifier) obj3, this.intArg0, this.intArg1, (Composer) obj, ((Integer) obj2).intValue());
            case 2:
                return PlayerScreenKt.playerMessageContent((String) obj5, (String) obj4, this.firstFlag, this.secondFlag, (NoArgAction) obj6, (String) obj3, this.intArg0, this.intArg1, (Composer) obj, ((Integer) obj2).intValue());
            case 3:
                return SettingsRowsKt.settingsToggleRow((String) obj5, (String) obj4, this.firstFlag, this.secondFlag, (Function1) obj6, (Modifier) obj3, this.intArg0, this.intArg1, (Composer) obj, ((Integer) obj2).intValue());
            case 4:
                return TvPlayerPanelsKt.panelOptionRow((String) obj5, (String) obj4, this.firstFlag, this.secondFlag, (NoArgAction) obj6, (Modifier) obj3, this.intArg0, this.intArg1, (Composer) obj, ((Integer) obj2).intValue());
            default:
                return TvSkipIntroButtonKt.skipIntroButton((SkipInterval) obj6, this.firstFlag, this.secondFlag, (NoArgAction) obj5, (FocusRequester) obj4, (Modifier) obj3, this.intArg0, this.intArg1, (Composer) obj, ((Integer) obj2).intValue());
        }
    }

    /**
     * Always kind 5, which falls to the default branch, with the action in arg1 and the focus
     * requester in arg2.
     */
    public ComposeLambdaWrapper(SkipInterval skipInterval, boolean firstFlag, boolean secondFlag, NoArgAction noArgAction, FocusRequester focusRequester, Modifier modifier, int i, int i2) {
        this.kind = 5;
        this.arg0 = skipInterval;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.arg1 = noArgAction;
        this.arg2 = focusRequester;
        this.modifier = modifier;
        this.intArg0 = i;
        this.intArg1 = i2;
    }

    /**
     * The only constructor that takes the kind as a parameter. The values it stores fit kinds 2, 3
     * and 4 in invoke: arg0 is cast to NoArgAction for 2 and 4 and to Function1 for 3, and the
     * last object is cast to String for 2 and to Modifier otherwise.
     */
    public ComposeLambdaWrapper(String str, String str2, boolean firstFlag, boolean secondFlag, StateCallback stateCallback, Object obj, int i, int i2, byte b) {
        this.kind = b;
        this.arg1 = str;
        this.arg2 = str2;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.arg0 = stateCallback;
        this.modifier = obj;
        this.intArg0 = i;
        this.intArg1 = i2;
    }

    /**
     * Kind 1: the three actions go into arg0, arg1 and arg2 and reach mobileControlsBar in that
     * same order.
     */
    public ComposeLambdaWrapper(boolean firstFlag, boolean secondFlag, NoArgAction noArgAction, NoArgAction noArgAction2, NoArgAction noArgAction3, Modifier modifier, int i, int i2) {
        this.kind = 1;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.arg0 = noArgAction;
        this.arg1 = noArgAction2;
        this.arg2 = noArgAction3;
        this.modifier = modifier;
        this.intArg0 = i;
        this.intArg1 = i2;
    }
}
