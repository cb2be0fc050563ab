/*
 * Composable callback that captures a media item and an integer. When invoked with a composer and
 * a second integer, it draws the channel logo for kind 0 or the live line for any other kind.
 */
package unnamed;

import androidx.compose.runtime.Composer;

import com.zenvaria.tv.data.model.MediaItem;
import com.zenvaria.tv.ui.screens.home.NetflixHomeKt;

import kotlin.jvm.functions.Function2;

public final class NetflixItemComposable implements Function2 {
    public final byte kind;
    public final MediaItem item;
    public final int changed;

    public NetflixItemComposable(MediaItem mediaItem, int i, byte b) {
        this.kind = b;
        this.item = mediaItem;
        // Passed unchanged to both targets, together with the composer and the integer from
        // invoke.
        this.changed = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return NetflixHomeKt.channelLogo(this.item, this.changed, (Composer) obj, (Integer) obj2);
            default:
                return NetflixHomeKt.liveLine(this.item, this.changed, (Composer) obj, (Integer) obj2);
        }
    }
}
