/*
 * Zero-argument action that runs one of two EpgGridKt scroll functions with a captured scroll
 * state, row height, density and width. The kind is not passed in: the constructor taking the
 * float before Density sets kind 0 (scrollForward), and the one taking Density first sets kind 1
 * (scrollBackward), so swapping the argument order changes the behavior.
 */
package unnamed;

import androidx.compose.foundation.ScrollState;
import androidx.compose.ui.unit.Density;

import com.zenvaria.tv.ui.screens.tv.live.EpgGridKt;

public final class EpgGridLambda implements NoArgAction {
    public final byte kind;
    public final ScrollState scrollState;
    public final float rowHeight;
    public final Density density;
    public final float width;

    public EpgGridLambda(ScrollState scrollState, float rowHeight, Density density, float width) {
        this.kind = (byte) 0;
        this.scrollState = scrollState;
        this.rowHeight = rowHeight;
        this.density = density;
        this.width = width;
    }

    @Override
    public final Object invoke() {
        byte kind = this.kind;
        float width = this.width;
        float rowHeight = this.rowHeight;
        Density density = this.density;
        ScrollState scrollState = this.scrollState;
        switch (kind) {
            case 0:
                return EpgGridKt.scrollForward(scrollState, rowHeight, density, width);
            default:
                return EpgGridKt.scrollBackward(scrollState, rowHeight, density, width);
        }
    }

    /**
     * Same fields as the first constructor; only the parameter order differs, and that is what
     * selects kind 1.
     */
    public EpgGridLambda(ScrollState scrollState, Density density, float rowHeight, float width) {
        this.kind = (byte) 1;
        this.scrollState = scrollState;
        this.density = density;
        this.rowHeight = rowHeight;
        this.width = width;
    }
}
