/*
 * Turns one-argument UI callbacks from several screens into a single Function1, where kind picks
 * the handler that gets the shared MutableState and the argument. Kinds 0 to 13 send text to the
 * settings setText handler, and kinds 14 and 15 send focus changes to setFocused. Kinds 16 to 21,
 * 22 to 25 and 26 to 28 go to sports guide, gateway settings and TV screen helpers. Every other
 * kind goes to the handler that takes a PlayerView. The argument is cast to the type each kind
 * expects, so a mismatched kind and argument throws ClassCastException.
 */
package unnamed;

import android.content.Context;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.focus.FocusState;
import androidx.media3.ui.PlayerView;

import coil.compose.AsyncImagePainter;

import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.telegram.TelegramSettingsScreenKt;
import com.zenvaria.tv.ui.screens.tv.TvScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.SportsGuidePaneKt;

import kotlin.jvm.functions.Function1;

public final class ScreenCallbackDispatcher
    implements Function1 {
    /**
     * Fixed at construction. It picks the branch in invoke and so sets which argument type callers
     * must pass.
     */
    public final byte kind;
    /**
     * Handed unchanged to whichever handler the kind selects; the dispatcher never reads it
     * itself.
     */
    public final MutableState state;

    public ScreenCallbackDispatcher(MutableState mutableState, byte b) {
        this.kind = b;
        this.state = mutableState;
    }

    @Override
    public final Object invoke(Object object) {
        byte b = this.kind;
        MutableState mutableState = this.state;
        // Each case returns its handler's result directly, so invoke returns whatever that handler
        // returns.
        switch (b) {
            case 0: {
                return SettingsScreenKt.setText(mutableState, (String)object);
            }
            case 1: {
                return SettingsScreenKt.setText(mutableState, (String)object);
            }
            case 2: {
                return SettingsScreenKt.setText(mutableState, (String)object);
            }
            case 3: {
                return SettingsScreenKt.setText(mutableState, (String)object);
            }
            case 4: {
                return SettingsScreenKt.setText(mutableState, (String)object);
            }
            case 5: {
                return SettingsScreenKt.setText(mutableState, (String)object);
            }
            case 6: {
                return SettingsScreenKt.setText(mutableState, (String)object);
            }
            case 7: {
                return SettingsScreenKt.setText(mutableState, (String)object);
            }
            case 8: {
                return SettingsScreenKt.setText(mutableState, (String)object);
            }
            case 9: {
                return SettingsScreenKt.setText(mutableState, (String)object);
            }
            case 10: {
                return SettingsScreenKt.setText(mutableState, (String)object);
            }
            case 11: {
                return SettingsScreenKt.setText(mutableState, (String)object);
            }
            case 12: {
                return SettingsScreenKt.setText(mutableState, (String)object);
            }
            case 13: {
                return SettingsScreenKt.setText(mutableState, (String)object);
            }
            case 14: {
                return SettingsScreenKt.setFocused(mutableState, (FocusState)object);
            }
            case 15: {
                return SettingsScreenKt.setFocused(mutableState, (FocusState)object);
            }
            case 16: {
                // Kinds 16, 20 and 21 expect a successful image-load state, while kinds 17 to 19
                // expect a focus state.
                return SportsGuidePaneKt.f(mutableState, (AsyncImagePainter.State.Success)object);
            }
            case 17: {
                return SportsGuidePaneKt.g(mutableState, (FocusState)object);
            }
            case 18: {
                return SportsGuidePaneKt.d(mutableState, (FocusState)object);
            }
            case 19: {
                return SportsGuidePaneKt.A(mutableState, (FocusState)object);
            }
            case 20: {
                return SportsGuidePaneKt.p(mutableState, (AsyncImagePainter.State.Success)object);
            }
            case 21: {
                return SportsGuidePaneKt.G(mutableState, (AsyncImagePainter.State.Success)object);
            }
            case 22: {
                // Kinds 22 and 25 take text, while kinds 23 and 24 take focus states.
                return TelegramSettingsScreenKt.onGatewayTextChange(mutableState, (String)object);
            }
            case 23: {
                return TelegramSettingsScreenKt.onGatewayFocusChange(mutableState, (FocusState)object);
            }
            case 24: {
                return TelegramSettingsScreenKt.onRowFocusChange(mutableState, (FocusState)object);
            }
            case 25: {
                return TelegramSettingsScreenKt.onTrimmedTextChange(mutableState, (String)object);
            }
            case 26: {
                return TvScreenKt.t0(mutableState, (FocusState)object);
            }
            case 27: {
                // Kinds 27 and 28 must be invoked with a Context.
                return TvScreenKt.b(mutableState, (Context)object);
            }
            case 28: {
                return TvScreenKt.A(mutableState, (Context)object);
            }
        }
        // Reached by any kind outside 0 to 28, negative bytes included, so such a dispatcher must
        // be invoked with a PlayerView.
        return TvScreenKt.C0(mutableState, (PlayerView)object);
    }
}
