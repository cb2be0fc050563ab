/*
 * One Function1 class serves three call sites, chosen by the kind byte. Kind 0 configures the
 * player passed in, using value and a MutableState. Kind 1 applies the live TV screen's graphics
 * layer from a State. Any other kind applies the mini player's graphics layer using a NoArgAction.
 */
package unnamed;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.graphics.GraphicsLayerScope;

import com.zenvaria.tv.ui.components.HomeTrailerPreviewKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.MiniPlayerKt;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

import kotlin.jvm.functions.Function1;

public final class PlayerOverlayLambda implements Function1 {
    public final byte kind;
    public final float value;
    public final Object target;

    public PlayerOverlayLambda(byte b, float f, Object obj) {
        this.kind = b;

        this.value = f;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return HomeTrailerPreviewKt.configurePlayer(this.value, (MutableState) this.target, (YouTubePlayer) obj);
            case 1:
                return LiveTvScreenKt.applyGraphicsLayer(this.value, (State) this.target, (GraphicsLayerScope) obj);
            // The default branch covers kind 2 and every other byte, so target's runtime type must
            // match the cast for its kind or a ClassCastException follows.
            default:
                return MiniPlayerKt.applyGraphicsLayer(this.value, (NoArgAction) this.target, (GraphicsLayerScope) obj);
        }
    }
}
