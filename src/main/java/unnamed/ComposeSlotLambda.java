/*
 * Defers one of six placeholder or loading composables behind a Function2 that stores only a
 * modifier and two ints. invoke takes the Composer and a boxed Integer and calls the function
 * picked by kind.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.zenvaria.tv.ui.components.PlayerLoadingScreenKt;
import com.zenvaria.tv.ui.components.SkeletonLoaderKt;
import com.zenvaria.tv.ui.screens.home.HomeScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.MiniPlayerKt;

import kotlin.jvm.functions.Function2;

public final class ComposeSlotLambda implements Function2 {
    /**
     * 0 is the home placeholder, 1 the mini player placeholder, 2 player loading, 3 skeleton row,
     * 4 skeleton card, and any other value skeleton block.
     */
    public final byte kind;
    public final int intArg0;
    public final int intArg1;
    public final Modifier modifier;

    public ComposeSlotLambda(Modifier modifier, int i, int i2, byte b) {
        this.kind = b;
        this.modifier = modifier;
        this.intArg0 = i;
        this.intArg1 = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        byte b = this.kind;
        Composer composer = (Composer) obj;
        // Unboxing happens before the switch, so a null second argument throws whatever the kind
        // is.
        int intValue = ((Integer) obj2).intValue();
        switch (b) {
            case 0:
                return HomeScreenKt.homePlaceholder(this.modifier, this.intArg0, this.intArg1, composer, intValue);
            case 1:
                return MiniPlayerKt.miniPlayerPlaceholder(this.modifier, this.intArg0, this.intArg1, composer, intValue);
            case 2:
                return PlayerLoadingScreenKt.playerLoadingContent(this.modifier, this.intArg0, this.intArg1, composer, intValue);
            case 3:
                return SkeletonLoaderKt.skeletonRow(this.modifier, this.intArg0, this.intArg1, composer, intValue);
            case 4:
                return SkeletonLoaderKt.skeletonCard(this.modifier, this.intArg0, this.intArg1, composer, intValue);
            default:
                return SkeletonLoaderKt.skeletonBlock(this.modifier, this.intArg0, this.intArg1, composer, intValue);
        }
    }
}
