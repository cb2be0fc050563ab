/*
 * Reads a MutableFloatState through a delegate getter and returns the float boxed, as a
 * no-argument Function0; mode 0 reads the brightness level.
 */
package com.zenvaria.tv.ui.screens.player.mobile;

import androidx.compose.runtime.MutableFloatState;

public final class FloatStateReader implements Function0 {
    public final byte mode;
    public final MutableFloatState state;

    @Override public final Object invoke() {
        switch (mode) {
            case 0: return Float.valueOf(ArvioMobilePlayerKt$ArvioMobilePlayer$27$3$1.getBrightnessLevel$delegate(state));
            // Every mode other than 0, not just 1, reads the volume level.
            default: return Float.valueOf(ArvioMobilePlayerKt$ArvioMobilePlayer$27$4$1.getVolumeLevel$delegate(state));
        }
    }

    public FloatStateReader(MutableFloatState state, byte mode) {
        this.mode = mode;
        this.state = state;
    }
}
