/*
 * Bundles several three-argument callbacks into one Function3 that captures a single target
 * object. Most kinds call a composable with the target first, then the scope, the Composer and a
 * boxed Integer. Kind 0 passes the target and the three raw arguments to a reorderable list item.
 * Kinds 3 and 7 ignore their arguments, act on the target, and return the unit value.
 */
package unnamed;

import androidx.compose.animation.AnimatedVisibilityScope;
import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.FlowRowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.State;

import com.zenvaria.tv.data.model.Profile;
import com.zenvaria.tv.data.model.StreamSource;
import com.zenvaria.tv.ui.components.DragReorderableListKt;
import com.zenvaria.tv.ui.components.ProfileIndicatorKt;
import com.zenvaria.tv.ui.components.SourceInfoOverlayKt;
import com.zenvaria.tv.ui.screens.profile.ProfileSelectionScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.FullscreenHudKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvEnhancementsKt;
import com.zenvaria.tv.ui.screens.tv.live.PlaybackDiagnostic;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ScreenLambda implements Function3 {
    /**
     * 0 is the reorderable item, 1 the HUD flow row, 2 the playback diagnostic, 3 resets an oa4
     * holder, 4 the profile indicator, 5 the add button, 6 the selected index and 7 the release.
     * Any other value gives the source info overlay.
     */
    public final byte kind;
    public final Object target;

    /**
     * Always kind 3, storing only the holder as the target.
     */
    public ScreenLambda(oa4 continuationHolder, na4 continuationState) {
        this.kind = 3;
        this.target = continuationHolder;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        byte b = this.kind;
        k77 unit = k77.a;
        Object obj4 = this.target;
        switch (b) {
            case 0:
                return DragReorderableListKt.reorderableItem((State) obj4, obj, (Integer) obj2, (Integer) obj3);
            case 1:
                return FullscreenHudKt.hudFlowRowContent((ArrayList) obj4, (FlowRowScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 2:
                return LiveTvEnhancementsKt.playbackDiagnosticContent((PlaybackDiagnostic) obj4, (AnimatedVisibilityScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 3:
                // Returns unit whatever the arguments are. The holder's field is cleared through
                // the static oa4.i first, and then b is called with null.
                oa4 continuationHolder = (oa4) obj4;
                oa4.i.set(continuationHolder, null);
                continuationHolder.b(null);
                return unit;
            case 4:
                return ProfileIndicatorKt.profileIndicatorContent((Profile) obj4, (BoxScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 5:
                return ProfileSelectionScreenKt.addButtonContent((Function2) obj4, (BoxScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 6:
                return ProfileSelectionScreenKt.selectedIndexContent((MutableIntState) obj4, (BoxScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 7:
                ((u06) obj4).release();
                return unit;
            default:
                return SourceInfoOverlayKt.sourceInfoContent((StreamSource) obj4, (AnimatedVisibilityScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
        }
    }

    /**
     * General constructor: the caller supplies the kind and a target, which must match the type
     * the chosen branch casts it to, or invoke throws ClassCastException.
     */
    public ScreenLambda(byte b, Object obj) {
        this.kind = b;
        this.target = obj;
    }
}
