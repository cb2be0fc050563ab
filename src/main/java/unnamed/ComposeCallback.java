/*
 * Eight Compose callbacks packed into one Function1. Each constructor fixes kind and fills the
 * seven slots, and invoke switches on kind to call one top-level function in the live TV, profile,
 * settings or TV screen code. That call receives the slots cast back to their types plus the
 * invoke argument. What each slot holds depends on kind, so a constructor and its invoke case must
 * agree slot by slot, and a wrong pairing shows up only as a ClassCastException when invoked. The
 * argument is a DisposableEffectScope for kinds 0, 3 and 6, an EnrichedChannel for 1 and 2, a
 * String for 4, a LazyListScope for 5 and an Integer for 7.
 */
package unnamed;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.runtime.snapshots.SnapshotStateMap;
import androidx.media3.exoplayer.ExoPlayer;

import com.zenvaria.tv.data.model.IptvChannel;
import com.zenvaria.tv.ui.screens.profile.ProfileSelectionScreenKt;
import com.zenvaria.tv.ui.screens.profile.ProfileViewModel;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.tv.TvScreenKt;
import com.zenvaria.tv.ui.screens.tv.TvViewModel;
import com.zenvaria.tv.ui.screens.tv.live.EnrichedChannel;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvPlaybackSession;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class ComposeCallback implements Function1 {
    /**
     * Set only by the constructors, one value from 0 to 7 each, and never changed afterwards. It
     * picks the invoke branch.
     */
    public final byte kind;
    public final MutableState state0;
    /**
     * p1 to p4 are Object slots whose types vary by kind; invoke casts them back without any check
     * of its own.
     */
    public final Object p1;
    public final Object p2;
    public final Object p3;
    public final Object p4;
    public final State state1;
    public final State state2;

    /**
     * Kind 0 puts liveState in p2, the playback session in p3, the view model in p4, and the
     * second MutableState in p1.
     */
    public ComposeCallback(ii3 liveState, LiveTvPlaybackSession liveTvPlaybackSession, TvViewModel tvViewModel, MutableState mutableState, MutableState mutableState2, State state, State state3) {
        this.kind = (byte) 0;
        this.p2 = liveState;
        this.p3 = liveTvPlaybackSession;
        this.p4 = tvViewModel;
        this.state0 = mutableState;
        this.p1 = mutableState2;
        this.state1 = state;
        this.state2 = state3;
    }

    /**
     * Kind 5 puts the three callbacks in p3, p4 and p1, in that order, and its two int states in
     * state1 and state2.
     */
    public ComposeCallback(List list, Function1 function1, Function1 function12, Function1 function13, MutableState mutableState, MutableIntState mutableIntState, MutableIntState mutableIntState2) {
        this.kind = (byte) 5;
        this.p2 = list;
        this.p3 = function1;
        this.p4 = function12;
        this.p1 = function13;
        this.state0 = mutableState;
        this.state1 = mutableIntState;
        this.state2 = mutableIntState2;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Kind 0 runs as a DisposableEffectScope callback, and p1 is cast back to
                // MutableState to match the constructor.
                return LiveTvScreenKt.D0((ii3) this.p2, (LiveTvPlaybackSession) this.p3, (TvViewModel) this.p4, this.state0, (MutableState) this.p1, this.state1, this.state2, (DisposableEffectScope) obj);
            case 1:
                // Kind 1 holds only states. state1 must be the MutableLongState the kind 1
                // constructor stores, and the argument is the EnrichedChannel.
                return LiveTvScreenKt.b1(this.state0, (MutableState) this.p1, (MutableState) this.p2, (MutableState) this.p3, (MutableState) this.p4, (MutableLongState) this.state1, (MutableState) this.state2, (EnrichedChannel) obj);
            case 2:
                // The argument order here (p2, p4, state0, p1, p3) is not slot order, because the
                // kind 2 constructor stores the view model in p4 and the third MutableState in p3.
                return LiveTvScreenKt.r((EnrichedChannel) this.p2, (TvViewModel) this.p4, this.state0, (MutableState) this.p1, (MutableState) this.p3, (MutableState) this.state1, (MutableState) this.state2, (EnrichedChannel) obj);
            case 3:
                // state1 goes in second position, right after the player, and the two
                // SnapshotStateMaps come from p3 and p4.
                return LiveTvScreenKt.e2((ExoPlayer) this.p2, this.state1, (SnapshotStateMap) this.p3, this.state0, (SnapshotStateMap) this.p4, (MutableState) this.p1, (MutableState) this.state2, (DisposableEffectScope) obj);
            case 4:
                // The argument must be a String, otherwise the cast throws.
                return ProfileSelectionScreenKt.openWithPin((ProfileViewModel) this.p2, this.state1, (Map) this.p3, this.state0, (MutableState) this.p1, (MutableState) this.p4, (MutableState) this.state2, (String) obj);
            case 5:
                // The argument is the LazyListScope the rows are added to.
                return SettingsScreenKt.qualityFilterRows((List) this.p2, (Function1) this.p3, (Function1) this.p4, (Function1) this.p1, this.state0, (MutableIntState) this.state1, (MutableIntState) this.state2, (LazyListScope) obj);
            case 6:
                // Kind 6 keeps a MutableIntState in p2 and the IptvChannel in p3, unlike the other
                // kinds that use those slots for other objects.
                return TvScreenKt.b0(this.state0, (MutableState) this.p1, this.state1, (MutableIntState) this.p2, (IptvChannel) this.p3, (MutableState) this.p4, (MutableState) this.state2, (DisposableEffectScope) obj);
            // Reached for kind 7. The argument is unboxed from Integer, so a null argument throws
            // NullPointerException and a non-Integer argument throws ClassCastException.
            default:
                return TvScreenKt.G((List) this.p2, (MutableIntState) this.p3, this.state0, this.state1, (MutableState) this.p1, (MutableState) this.p4, (MutableIntState) this.state2, ((Integer) obj).intValue());
        }
    }

    /**
     * Kind 1 stores the seven states in slot order, with the MutableLongState in state1.
     */
    public ComposeCallback(MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5, MutableLongState mutableLongState, MutableState mutableState6) {
        this.kind = (byte) 1;
        this.state0 = mutableState;
        this.p1 = mutableState2;
        this.p2 = mutableState3;
        this.p3 = mutableState4;
        this.p4 = mutableState5;
        this.state1 = mutableLongState;
        this.state2 = mutableState6;
    }

    /**
     * Kind 6 stores its State in state1 and the channel and int state in the p slots.
     */
    public ComposeCallback(MutableState mutableState, MutableState mutableState2, State state, MutableIntState mutableIntState, IptvChannel iptvChannel, MutableState mutableState3, MutableState mutableState4) {
        this.kind = (byte) 6;
        this.state0 = mutableState;
        this.p1 = mutableState2;
        this.state1 = state;
        this.p2 = mutableIntState;
        this.p3 = iptvChannel;
        this.p4 = mutableState3;
        this.state2 = mutableState4;
    }

    /**
     * Kind 3 puts the ExoPlayer in p2 and the two maps in p3 and p4.
     */
    public ComposeCallback(ExoPlayer exoPlayer, State state, SnapshotStateMap snapshotStateMap, MutableState mutableState, SnapshotStateMap snapshotStateMap2, MutableState mutableState2, MutableState mutableState3) {
        this.kind = (byte) 3;
        this.p2 = exoPlayer;
        this.state1 = state;
        this.p3 = snapshotStateMap;
        this.state0 = mutableState;
        this.p4 = snapshotStateMap2;
        this.p1 = mutableState2;
        this.state2 = mutableState3;
    }

    /**
     * Kind 4 puts the view model in p2 and the Map in p3, and its call takes the profile PIN path
     * with a String argument.
     */
    public ComposeCallback(ProfileViewModel profileViewModel, State state, Map map, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4) {
        this.kind = (byte) 4;
        this.p2 = profileViewModel;
        this.state1 = state;
        this.p3 = map;
        this.state0 = mutableState;
        this.p1 = mutableState2;
        this.p4 = mutableState3;
        this.state2 = mutableState4;
    }

    /**
     * Kind 2 keeps the channel in p2 and the view model in p4, the order that invoke case 2
     * depends on.
     */
    public ComposeCallback(EnrichedChannel enrichedChannel, TvViewModel tvViewModel, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5) {
        this.kind = (byte) 2;
        this.p2 = enrichedChannel;
        this.p4 = tvViewModel;
        this.state0 = mutableState;
        this.p1 = mutableState2;
        this.p3 = mutableState3;
        this.state1 = mutableState4;
        this.state2 = mutableState5;
    }

    /**
     * Kind 7 keeps the list in p2 and a MutableIntState in p3, and uses the default branch of
     * invoke.
     */
    public ComposeCallback(List list, MutableIntState mutableIntState, MutableState mutableState, State state, MutableState mutableState2, MutableState mutableState3, MutableIntState mutableIntState2) {
        this.kind = (byte) 7;
        this.p2 = list;
        this.p3 = mutableIntState;
        this.state0 = mutableState;
        this.state1 = state;
        this.p1 = mutableState2;
        this.p4 = mutableState3;
        this.state2 = mutableIntState2;
    }
}
