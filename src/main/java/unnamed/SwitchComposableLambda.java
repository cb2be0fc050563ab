/*
 * Recomposition entry that calls the TV material Switch again with the arguments captured from the
 * original call. The composer comes from the invoke call, while the changed flags are rebuilt from
 * the stored changedBits rather than from the incoming value.
 */
package unnamed;

import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.tv.material3.SwitchColors;
import androidx.tv.material3.SwitchKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SwitchComposableLambda extends ArityLambda implements Function2 {
    public final boolean checked;
    public final Function1 onCheckedChange;
    public final Modifier modifier;
    public final Function2 content;
    public final boolean enabled;
    public final SwitchColors colors;
    public final MutableInteractionSource interactionSource;
    /**
     * Both bit sets are stored from the original call; changedBits is replayed with bit 0 set, and
     * defaultBits is passed through as is.
     */
    public final int changedBits;
    public final int defaultBits;

    public SwitchComposableLambda(boolean checked, Function1 onCheckedChange, Modifier modifier, Function2 content, boolean enabled, SwitchColors colors, MutableInteractionSource interactionSource, int changedBits, int defaultBits) {
        super(2);
        this.checked = checked;
        this.onCheckedChange = onCheckedChange;
        this.modifier = modifier;
        this.content = content;
        this.enabled = enabled;
        this.colors = colors;
        this.interactionSource = interactionSource;
        this.changedBits = changedBits;
        this.defaultBits = defaultBits;
    }

    @Override
    public final Object invoke(Object composerArgument, Object changedArgument) {
        Composer composer = (Composer) composerArgument;
        ((Number) changedArgument).intValue();
        // Bit 0 is forced on before updateChangedFlags; for example, stored bits 6 become 7.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1);
        int defaults = this.defaultBits;
        SwitchKt.Switch(this.checked, this.onCheckedChange, this.modifier, this.content, this.enabled, this.colors, this.interactionSource, composer, updateChangedFlags, defaults);
        return Unit.INSTANCE;
    }
}
