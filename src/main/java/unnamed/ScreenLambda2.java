/*
 * A single Function1 class serves six unrelated UI callbacks, chosen by a variant byte fixed at
 * construction. Invoking it passes the two captured objects, the boolean and the argument to the
 * selected top-level function and returns that function's result. The captures are typed Object so
 * that each variant can cast them to its own types.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.focus.FocusState;
import androidx.compose.ui.layout.LayoutCoordinates;

import coil.compose.AsyncImagePainter;

import com.zenvaria.tv.ui.components.KeepScreenOnKt;
import com.zenvaria.tv.ui.components.MediaCardKt;
import com.zenvaria.tv.ui.components.TrailerPlaybackLifecycle;
import com.zenvaria.tv.ui.components.YouTubeTrailerModalKt;
import com.zenvaria.tv.ui.screens.details.DetailsScreenKt;
import com.zenvaria.tv.ui.screens.player.tv.TvPlayerControlsKt;
import com.zenvaria.tv.ui.screens.watchlist.WatchlistScreenKt;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ScreenLambda2 implements Function1 {

    public final Object $items;
    public final boolean $isTvDevice;
    public final Object $onCast;
    public final byte $switch;

    /**
     * Convenience constructor for variant 0, which fills a lazy list scope with the cast list.
     */
    public ScreenLambda2(List items, boolean isTvDevice, Function1 onCast) {
        this.$switch = 0;
        this.$items = items;
        this.$isTvDevice = isTvDevice;
        this.$onCast = onCast;
    }

    /**
     * The caller must pass items and onCast of the types that the chosen branch casts to, or
     * invoke throws ClassCastException.
     */
    public ScreenLambda2(byte variant, Object items, Object onCast, boolean isTvDevice) {
        this.$switch = variant;
        this.$isTvDevice = isTvDevice;
        this.$items = items;
        this.$onCast = onCast;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object argument) {
        Object result;
        // Values 0 to 4 pick their own branches, and any other byte, including negatives, falls
        // through to the trailer-player branch. For example, variant 3 casts items to k72 and
        // onCast to MutableState and expects a FocusState argument.
        switch (this.$switch) {
            case 0:
                result = DetailsScreenKt.castListContent((List) this.$items, this.$isTvDevice, (Function1) this.$onCast, (LazyListScope) argument);
                break;
            case 1:
                result = KeepScreenOnKt.keepScreenOnEffect(this.$isTvDevice, (Context) this.$items, (View) this.$onCast, (DisposableEffectScope) argument);
                break;
            case 2:
                result = MediaCardKt.mediaCardOnImageError(this.$isTvDevice, (MutableState) this.$items, (MutableState) this.$onCast, (AsyncImagePainter.State.Error) argument);
                break;
            case 3:
                result = TvPlayerControlsKt.controlsFocusChanged(this.$isTvDevice, (k72) this.$items, (MutableState) this.$onCast, (FocusState) argument);
                break;
            case 4:
                result = WatchlistScreenKt.watchlistItemPositioned(this.$isTvDevice, (FocusRequester) this.$items, (MutableState) this.$onCast, (LayoutCoordinates) argument);
                break;
            default:
                result = YouTubeTrailerModalKt.trailerPlayerReady(this.$isTvDevice, (TrailerPlaybackLifecycle) this.$items, (MutableState) this.$onCast, (YouTubePlayer) argument);
                break;
        }
        return result;
    }
}
