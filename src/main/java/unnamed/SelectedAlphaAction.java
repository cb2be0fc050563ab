/*
 * Single-argument lambda keyed by a kind byte: kind 0 marks a semantics receiver as selected or
 * not, and any other kind sets a graphics layer's alpha from the same captured flag; both return
 * Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

import androidx.compose.ui.graphics.GraphicsLayerScope;
import androidx.compose.ui.semantics.SemanticsPropertiesKt;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;

import kotlin.jvm.functions.Function1;

public final class SelectedAlphaAction extends Lambda implements Function1 {
    public final byte kind;
    public final boolean selected;

    public SelectedAlphaAction(boolean z, byte b) {
        // Declares arity one to the Lambda base.
        super(1);
        this.kind = b;
        this.selected = z;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        boolean z = this.selected;
        switch (this.kind) {
            case 0:
                SemanticsPropertyReceiver setOptional = (SemanticsPropertyReceiver) obj;
                SemanticsPropertiesKt.setSelected(setOptional, z);
                return unit;
            default:
                GraphicsLayerScope graphicsLayer = (GraphicsLayerScope) obj;
                // Selected draws fully opaque, unselected at 0.8 alpha.
                graphicsLayer.setAlpha(z ? 1.0f : 0.8f);
                return unit;
        }
    }
}
