/*
 * Captures every argument of one wide button call so the call can be replayed. Each invoke
 * receives a composer, calls the wide button function again with the same captured values and
 * freshly derived change masks, and returns k77.a.
 */
package unnamed;

import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.tv.material3.WideButtonKt;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Arity 2 matches the two arguments that invoke takes: a composer and an int.
 */
public final class WideButtonLambda extends ArityLambda implements Function2 {
    public final NoArgAction text;
    public final boolean enabled;
    public final PaletteSpec colors;
    public final PaddingSpec contentPadding;
    public final ShapeSpec shape;
    public final BorderSpec border;
    public final float elevation;
    public final OutlineSpec outline;
    public final PaddingValues paddingValues;
    public final MutableInteractionSource interactionSource;
    public final Function2 icon;
    public final Modifier modifier;
    public final NoArgAction trailingContent;
    public final float spacing;
    public final Function3 content;
    /**
     * Masks recorded at the original call; invoke derives new masks from the first two each time
     * and passes the third on as is.
     */
    public final int changedFlags;
    public final int changedFlags2;
    public final int extraFlags;

    public WideButtonLambda(NoArgAction text, boolean enabled, PaletteSpec colors, PaddingSpec contentPadding, ShapeSpec shape, BorderSpec border, float elevation, OutlineSpec outline, PaddingValues paddingValues, MutableInteractionSource interactionSource, Function2 icon, Modifier modifier, NoArgAction trailingContent, float spacing, Function3 content, int i,
                     int i2, int i3) {
        super(2);
        this.text = text;
        this.enabled = enabled;
        this.colors = colors;
        this.contentPadding = contentPadding;
        this.shape = shape;
        this.border = border;
        this.elevation = elevation;
        this.outline = outline;
        this.paddingValues = paddingValues;
        this.interactionSource = interactionSource;
        this.icon = icon;
        this.modifier = modifier;
        this.trailingContent = trailingContent;
        this.spacing = spacing;
        this.content = content;
        this.changedFlags = i;
        this.changedFlags2 = i2;
        this.extraFlags = i3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int changedFlags;
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        // Only the first mask has its lowest bit set before both masks pass through
        // updateChangedFlags.
        changedFlags = this.changedFlags | 1;

        int extraFlags;
        extraFlags = this.extraFlags;
        int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(changedFlags2);
        int i = RecomposeScopeImplKt.updateChangedFlags(changedFlags);

        // The captured values are passed back in the order the constructor received them, followed
        // by the composer and the three masks.
        WideButtonKt.a(this.text, this.enabled, this.colors, this.contentPadding, this.shape, this.border, this.elevation, this.outline, this.paddingValues, this.interactionSource, this.icon, this.modifier, this.trailingContent, this.spacing, this.content, composer, i, updateChangedFlags2, extraFlags);
        return k77.a;
    }
}
