/*
 * Adapts two live TV channel handlers to a single Function1. invoke casts its argument to a
 * String. It then passes that string, together with the player, mutable state and state map
 * captured at construction, to the channel-selected handler when kind is 0. For any other kind it
 * calls the channel-preview handler instead.
 */
package unnamed;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateMap;
import androidx.media3.exoplayer.ExoPlayer;

import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;

import kotlin.jvm.functions.Function1;

public final class LiveTvCallback implements Function1 {
    public final byte kind;
    public final ExoPlayer player;
    public final MutableState state;
    public final SnapshotStateMap stateMap;

    public LiveTvCallback(ExoPlayer exoPlayer, MutableState mutableState, SnapshotStateMap snapshotStateMap, byte b) {
        this.kind = b;
        this.player = exoPlayer;
        this.state = mutableState;
        this.stateMap = snapshotStateMap;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.kind;
        // The cast comes before the switch, so a non-String argument fails for both kinds.
        String str = (String) obj;
        switch (i) {
            case 0:
                return LiveTvScreenKt.onChannelSelected(this.player, this.state, this.stateMap, str);
            default:
                return LiveTvScreenKt.onChannelPreview(this.player, this.state, this.stateMap, str);
        }
    }
}
