/*
 * Packs the arguments for one of two settings-screen composable bodies into a single Function3, so
 * Compose can later call it with a column scope, a composer and a change-flags int. Each
 * constructor fills the same eleven final fields and sets a kind tag. invoke reads that tag and
 * forwards the stored values, cast back to their real types, to SettingsScreenKt.c0 or
 * SettingsScreenKt.R9.
 */
package unnamed;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsUiState;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class SettingsContentLambda implements Function3 {
    /**
     * Chooses the target in invoke: 0 routes to c0 and any other value to R9; the constructors
     * only ever set 0 or 1.
     */
    public final byte kind;
    public final Object payload;
    /**
     * Its real type depends on kind: a NoArgAction for kind 1 but the profiles MutableState for
     * kind 0, so it is typed as Object.
     */
    public final Object callbackA;
    public final StateCallback callbackB;
    public final StateCallback callbackC;
    public final StateCallback callbackD;
    public final StateCallback callbackE;
    public final StateCallback callbackF;
    /**
     * Holds a NoArgAction for kind 1 and the map of QR codes for kind 0.
     */
    public final Object extra;
    public final MutableState stateA;
    public final MutableState stateB;

    /**
     * Builds the kind-1 form. The seven actions fill callbackA through callbackF and then extra in
     * argument order, which is the order R9 receives them.
     */
    public SettingsContentLambda(SettingsUiState settingsUiState, NoArgAction noArgAction, NoArgAction noArgAction2, NoArgAction noArgAction3, NoArgAction noArgAction4, NoArgAction noArgAction5, NoArgAction noArgAction6, NoArgAction noArgAction7, MutableState mutableState, MutableState mutableState2) {
        this.kind = (byte) 1;
        this.payload = settingsUiState;
        this.callbackA = noArgAction;
        this.callbackB = noArgAction2;
        this.callbackC = noArgAction3;
        this.callbackD = noArgAction4;
        this.callbackE = noArgAction5;
        this.callbackF = noArgAction6;
        this.extra = noArgAction7;
        this.stateA = mutableState;
        this.stateB = mutableState2;
    }

    /**
     * Builds the kind-0 form. Fields are not filled in argument order: searchQuery goes to stateA
     * and profiles to callbackA. invoke undoes this mapping when it calls c0.
     */
    public SettingsContentLambda(List categories, MutableState searchQuery, Function1 onCategorySelected, MutableState selectedProfileId, MutableState profiles, Function1 onManageProfiles, Function1 onEditProfile, Function1 onViewHistory, Function1 onLogout, Map qrCodes) {
        this.kind = (byte) 0;
        this.payload = categories;
        this.stateA = searchQuery;
        // Each Function1 passed here must also be a StateCallback; otherwise this cast throws
        // ClassCastException at construction rather than at invoke.
        this.callbackB = (StateCallback) onCategorySelected;
        this.stateB = selectedProfileId;
        this.callbackA = profiles;
        this.callbackC = (StateCallback) onManageProfiles;
        this.callbackD = (StateCallback) onEditProfile;
        this.callbackE = (StateCallback) onViewHistory;
        this.callbackF = (StateCallback) onLogout;
        this.extra = qrCodes;
    }

    @Override
    public final Object invoke(Object scopeArg, Object composerArg, Object changedArg) {
        Object scope = scopeArg;
        Object composer = composerArg;
        // The third argument must be a non-null Integer, because unboxing null throws
        // NullPointerException.
        int intValue = (Integer) changedArg;
        byte kindValue = this.kind;
        Object extraValue = this.extra;
        StateCallback callbackFValue = this.callbackF;
        StateCallback callbackEValue = this.callbackE;
        StateCallback callbackDValue = this.callbackD;
        StateCallback callbackCValue = this.callbackC;
        StateCallback callbackBValue = this.callbackB;
        Object callbackAValue = this.callbackA;
        Object payloadValue = this.payload;
        switch (kindValue) {
            case (byte) 0:
                return SettingsScreenKt.c0(
                    (List) payloadValue,
                    this.stateA,
                    (Function1) callbackBValue,
                    this.stateB,
                    (MutableState) callbackAValue,
                    (Function1) callbackCValue,
                    (Function1) callbackDValue,
                    (Function1) callbackEValue,
                    (Function1) callbackFValue,
                    (Map) extraValue,
                    (ColumnScope) scope,
                    (Composer) composer,
                    intValue);
            // Reached for kind 1. The two MutableState fields go last, just before scope and
            // composer, matching R9's parameter order.
            default:
                return SettingsScreenKt.R9(
                    (SettingsUiState) payloadValue,
                    (NoArgAction) callbackAValue,
                    (NoArgAction) callbackBValue,
                    (NoArgAction) callbackCValue,
                    (NoArgAction) callbackDValue,
                    (NoArgAction) callbackEValue,
                    (NoArgAction) callbackFValue,
                    (NoArgAction) extraValue,
                    this.stateA,
                    this.stateB,
                    (ColumnScope) scope,
                    (Composer) composer,
                    intValue);
        }
    }
}
