/*
 * Captures every argument of a TV material Tab call so the composable can be invoked again later
 * as a restart lambda. invoke receives the Composer and an int it ignores. It then calls Tab with
 * the stored scope, state, callbacks, styling, interaction source and content, and returns k77.a.
 */
package unnamed;

import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.tv.material3.TabKt;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class TabContent extends ArityLambda implements Function2 {
    public final TabScope scope;
    public final boolean selected;
    public final NoArgAction onFocus;
    public final Modifier modifier;
    public final NoArgAction onClick;
    public final boolean enabled;
    public final TabPalette colors;
    public final MutableInteractionSource interactionSource;
    public final Function3 content;
    public final int changed;
    public final int defaults;

    public TabContent(TabScope tabScope, boolean z, NoArgAction noArgAction, Modifier modifier, NoArgAction noArgAction2, boolean z2, TabPalette tabPalette, MutableInteractionSource mutableInteractionSource, Function3 function3, int i, int i2) {
        // Arity 2 matches the Composer and int pair that invoke takes.
        super(2);
        this.scope = tabScope;
        this.selected = z;
        this.onFocus = noArgAction;
        this.modifier = modifier;
        this.onClick = noArgAction2;
        this.enabled = z2;
        this.colors = tabPalette;
        this.interactionSource = mutableInteractionSource;
        this.content = function3;
        // Both stored ints are forwarded to Tab; changed passes through updateChangedFlags first,
        // while defaults goes unchanged as the final argument.
        this.changed = i;
        this.defaults = i2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // The second argument is only unboxed and cast; its value is never used.
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        // ORing in bit 0 sets the flag Compose uses to force re-execution, so Tab runs instead of
        // being skipped when its inputs are unchanged.
        TabKt.Tab(this.scope, this.selected, this.onFocus, this.modifier, this.onClick, this.enabled, this.colors, this.interactionSource, this.content, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
        return k77.a;
    }
}
