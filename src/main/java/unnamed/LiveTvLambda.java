/*
 * Two-argument function that captures eight display values and, given a Composer and an int,
 * forwards them all to groupCardContent when kind is 0 or to channelItemContent for any other
 * kind, returning that call's result.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.zenvaria.tv.ui.screens.tv.live.LiveTvEnhancementsKt;

import kotlin.jvm.functions.Function2;

public final class LiveTvLambda implements Function2 {
    /**
     * Chooses the target in invoke; only 0 is special-cased.
     */
    public final byte kind;
    public final boolean showBackground;
    public final String label;
    public final int labelWidth;
    public final int visibleCount;
    public final boolean noMatches;
    public final Modifier modifier;
    public final int visibleStart;
    public final int visibleEnd;

    /**
     * The kind byte comes last among the parameters though it is stored first.
     */
    public LiveTvLambda(boolean z, String str, int i, int i2, boolean z2, Modifier modifier, int i3, int i4, byte b) {
        this.kind = b;
        this.showBackground = z;
        this.label = str;
        this.labelWidth = i;
        this.visibleCount = i2;
        this.noMatches = z2;
        this.modifier = modifier;
        this.visibleStart = i3;
        this.visibleEnd = i4;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Composer groupCard = (Composer) obj;
                // The second argument must be an Integer; null or another type fails at this cast
                // or unboxing.
                int intValue = ((Integer) obj2).intValue();
                return LiveTvEnhancementsKt.groupCardContent(this.showBackground, this.label, this.labelWidth, this.visibleCount, this.noMatches, this.modifier, this.visibleStart, this.visibleEnd, groupCard, intValue);
            default:
                Composer channelItem = (Composer) obj;
                int intValue2 = ((Integer) obj2).intValue();
                return LiveTvEnhancementsKt.channelItemContent(this.showBackground, this.label, this.labelWidth, this.visibleCount, this.noMatches, this.modifier, this.visibleStart, this.visibleEnd, channelItem, intValue2);
        }
    }
}
