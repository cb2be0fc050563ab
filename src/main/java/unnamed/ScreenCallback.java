/*
 * Deferred no-argument call over one int state and two MutableState values; invoke switches on
 * caseId and always forwards the states in the order int state, state0, state1. The first
 * constructor fixes caseId at 0, the player call. The second takes caseId from the caller: 0 also
 * reaches the player call, 1 to 5 pick specific playlist-modal handlers, and any other value runs
 * onSelectionReset.
 */
package unnamed;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import com.zenvaria.tv.ui.components.IptvPlaylistModalKt;
import com.zenvaria.tv.ui.screens.player.tv.ArvioTvPlayerKt;

/**
 * Колбэк без аргументов над {@link MutableIntState} и двумя {@link MutableState};
 * {@code caseId} выбирает вызываемую функцию плеера или модального окна плейлиста.
 */
public final class ScreenCallback implements NoArgAction {
    public final byte caseId;
    public final MutableState state0;
    public final MutableState state1;
    public final MutableIntState intState;

    /** kind 0 — плеер. */
    public ScreenCallback(MutableIntState intState, MutableState state0, MutableState state1) {
        this.caseId = 0;
        this.intState = intState;
        this.state0 = state0;
        this.state1 = state1;
    }

    /** Остальные kinds — модальное окно плейлиста. */
    public ScreenCallback(MutableState state0, MutableIntState intState, MutableState state1, byte caseId) {
        // This constructor takes state0 before intState, unlike the first, but both fill the same
        // fields.
        this.caseId = caseId;
        this.state0 = state0;
        this.intState = intState;
        this.state1 = state1;
    }

    @Override
    public final Object invoke() {
        switch (caseId) {
            case 0:
                return ArvioTvPlayerKt.incrementAndShowPanels(intState, state0, state1);
            case 1:
                return IptvPlaylistModalKt.onEntrySelected(intState, state0, state1);
            case 2:
                return IptvPlaylistModalKt.onEntryFocused(intState, state0, state1);
            case 3:
                return IptvPlaylistModalKt.onEntryConfirmed(intState, state0, state1);
            case 4:
                return IptvPlaylistModalKt.onGroupSelected(intState, state0, state1);
            case 5:
                return IptvPlaylistModalKt.onChannelSelected(intState, state0, state1);
            default:
                return IptvPlaylistModalKt.onSelectionReset(intState, state0, state1);
        }
    }
}
