/*
 * Holds the values a continue-watching card needs and later calls one of two overlay composables
 * with them. Which overlay is chosen depends only on the constructor used: the argument order sets
 * kind.
 */
package unnamed;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.runtime.Composer;

import com.zenvaria.tv.data.model.MediaItem;
import com.zenvaria.tv.ui.components.ContinueWatchingCardKt;

/**
 * kind 0 calls cardOverlay, and any other kind calls cardDetailsOverlay.
 */
public final class ContinueWatchingCardContent implements ComposableContent {
    public final byte kind;
    public final boolean focused;
    public final float cardWidth;
    public final MediaItem mediaItem;
    public final String label;

    /**
     * Label before width: builds kind 1, the details overlay.
     */
    public ContinueWatchingCardContent(boolean focused, MediaItem mediaItem, String label, float cardWidth) {
        this.kind = 1;
        this.focused = focused;
        this.mediaItem = mediaItem;
        this.label = label;
        this.cardWidth = cardWidth;
    }

    /**
     * Width before label: builds kind 0, the plain overlay. Both constructors share the first two
     * parameters, so only the order of label and width picks the overlay.
     */
    public ContinueWatchingCardContent(boolean focused, MediaItem mediaItem, float cardWidth, String label) {
        this.kind = 0;
        this.focused = focused;
        this.mediaItem = mediaItem;
        this.cardWidth = cardWidth;
        this.label = label;
    }

    @Override
    public final Object invoke(Object object, Object object2, Object object3, Object object4) {
        switch (this.kind) {
            case 0: {
                BoxScope boxScope = (BoxScope)object;
                boolean booleanValue = (Boolean)object2;
                Composer composer = (Composer)object3;
                int n = (Integer)object4;
                return ContinueWatchingCardKt.cardOverlay(this.focused, this.mediaItem, this.cardWidth, this.label, boxScope, booleanValue, composer, n);
            }
            default: {
                BoxScope boxScope = (BoxScope)object;
                boolean booleanValue = (Boolean)object2;
                Composer composer = (Composer)object3;
                int n = (Integer)object4;
                return ContinueWatchingCardKt.cardDetailsOverlay(this.focused, this.mediaItem, this.cardWidth, this.label, boxScope, booleanValue, composer, n);
            }
        }
    }
}
