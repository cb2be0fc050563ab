/*
 * Captures the arguments of one of three screen functions and runs that function later through a
 * single no-argument invoke. Each constructor fixes kind and stores its arguments in the shared
 * Object and MutableState fields. invoke switches on kind, casts the fields back to their types
 * and forwards them. Which field holds a given argument differs per kind, so each constructor and
 * its branch in invoke must stay in step.
 */
package unnamed;

import androidx.compose.runtime.MutableState;

import com.zenvaria.tv.data.model.MediaItem;
import com.zenvaria.tv.ui.screens.tv.TvViewModel;
import com.zenvaria.tv.ui.screens.tv.live.EnrichedChannel;
import com.zenvaria.tv.ui.screens.tv.live.EpgVodLookupGuard;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;
import com.zenvaria.tv.ui.screens.watchlist.HomeLibraryUiState;
import com.zenvaria.tv.ui.screens.watchlist.LibrarySection;
import com.zenvaria.tv.ui.screens.watchlist.WatchlistScreenKt;
import com.zenvaria.tv.ui.screens.watchlist.WatchlistViewModel;

import kotlin.jvm.functions.Function2;

/**
 * Отложенный вызов экранной функции; {@code kind} выбирает, какая функция вызывается
 * в {@code invoke()} с захваченными аргументами.
 */
public final class DeferredScreenCall implements NoArgAction {

    /**
     * Fixed at 0, 1 or 2 by the chosen constructor and read only by invoke to pick the call.
     */
    public final byte kind;
    public final Object primary;
    public final Object secondary;
    /**
     * Holds a MutableState for kinds 0 and 2 and a CoroutineJob array for kind 1.
     */
    public final Object tertiary;
    /**
     * Holds a MutableState for kind 0, an EpgVodLookupGuard for kind 1 and the HomeLibraryUiState
     * for kind 2.
     */
    public final Object quaternary;
    public final MutableState stateA;
    public final MutableState stateB;
    public final MutableState stateC;

    /** kind 0: канал и модель экрана Live TV. */
    public DeferredScreenCall(EnrichedChannel primary, TvViewModel secondary,
                       MutableState stateA, MutableState stateB, MutableState stateC,
                       MutableState tertiary, MutableState quaternary) {
        this.kind = 0;
        this.primary = primary;
        this.secondary = secondary;
        this.stateA = stateA;
        this.stateB = stateB;
        this.stateC = stateC;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
    }

    /** kind 1: поиск VOD для элемента Live TV. */
    public DeferredScreenCall(Function2 primary, MediaItem secondary, CoroutineJob[] tertiary,
                       EpgVodLookupGuard quaternary,
                       MutableState stateA, MutableState stateB, MutableState stateC) {
        this.kind = 1;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
        this.stateA = stateA;
        this.stateB = stateB;
        this.stateC = stateC;
    }

    /** kind 2: раздел библиотеки экрана списка. */
    public DeferredScreenCall(LibrarySection primary, WatchlistViewModel viewModel, HomeLibraryUiState uiState,
                       MutableState stateA, MutableState stateB, MutableState stateC,
                       MutableState tertiary) {
        this.kind = 2;
        this.primary = primary;
        // Kind 2 puts the view model in secondary and the UI state in quaternary, leaving tertiary
        // for the last MutableState; invoke reads them back from the same slots.
        this.secondary = viewModel;
        this.quaternary = uiState;
        this.stateA = stateA;
        this.stateB = stateB;
        this.stateC = stateC;
        this.tertiary = tertiary;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // Arguments keep the constructor's order: channel, view model, the three states,
                // then the two MutableState values held in tertiary and quaternary.
                return LiveTvScreenKt.selectChannel(
                        (EnrichedChannel) primary,
                        (TvViewModel) secondary,
                        stateA, stateB, stateC,
                        (MutableState) tertiary,
                        (MutableState) quaternary);
            case 1:
                return LiveTvScreenKt.openVodMatch(
                        (Function2) primary,
                        (MediaItem) secondary,
                        (CoroutineJob[]) tertiary,
                        (EpgVodLookupGuard) quaternary,
                        stateA, stateB, stateC);
            case 2:
            // Kind 2 shares the default branch, so any other kind value also reaches the
            // library-section call.
            default:
                return WatchlistScreenKt.openLibrarySection(
                        (LibrarySection) primary,
                        (WatchlistViewModel) secondary,
                        (HomeLibraryUiState) quaternary,
                        stateA, stateB, stateC,
                        (MutableState) tertiary);
        }
    }
}
