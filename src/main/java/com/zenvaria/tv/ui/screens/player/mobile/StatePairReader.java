/*
 * Dismisses an on-screen indicator as a no-argument Function0 by handing both stored states to a
 * helper; mode 0 picks the brightness one, any other mode the volume one.
 */
package com.zenvaria.tv.ui.screens.player.mobile;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

public final class StatePairReader implements Function0 {
    public final byte mode;
    public final MutableState state;
    public final MutableIntState intState;

    @Override public final Object invoke() {
        switch (mode) {
            case 0: return ArvioMobilePlayerKt$ArvioMobilePlayer$27$3$1.dismissBrightnessIndicator(this.intState, this.state);
            default: return ArvioMobilePlayerKt$ArvioMobilePlayer$27$4$1.dismissVolumeIndicator(this.intState, this.state);
        }
    }

    /**
     * Takes state before intState, but invoke passes intState first to both helpers.
     */
    public StatePairReader(MutableState state, MutableIntState intState, byte mode) {
        this.mode = mode;
        this.state = state;
        this.intState = intState;
    }
}
