/*
 * Adapts a one-argument call carrying a Float into one of two static functions of the mobile
 * player, chosen by the kind byte fixed at construction. The duration, the callback and the two
 * Compose states are captured once and passed to whichever function runs.
 */
package unnamed;

import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;

import com.zenvaria.tv.ui.screens.player.mobile.ArvioMobilePlayerKt;

import kotlin.jvm.functions.Function1;

public final class ArvioPlayerFloatLambda implements Function1 {
    public final byte kind;
    public final long durationMs;
    public final Function1 onChange;
    public final MutableLongState positionMs;
    public final MutableState isSeeking;

    public ArvioPlayerFloatLambda(long durationMs, Function1 onChange, MutableLongState positionMs, MutableState isSeeking, byte kind) {
        this.kind = kind;
        this.durationMs = durationMs;
        this.onChange = onChange;
        this.positionMs = positionMs;
        this.isSeeking = isSeeking;
    }

    @Override
    public final Object invoke(Object argument) {
        byte kind = this.kind;
        // Unboxing means a null argument throws NullPointerException and a non-Float argument
        // throws ClassCastException before either function is reached.
        float floatValue = ((Float) argument).floatValue();
        switch (kind) {
            case 0:
                return ArvioMobilePlayerKt.onSeekValueChange(this.durationMs, this.onChange, this.positionMs, this.isSeeking, floatValue);
            default:
                return ArvioMobilePlayerKt.onSeekValueCommit(this.durationMs, this.onChange, this.positionMs, this.isSeeking, floatValue);
        }
    }
}
