/*
 * Zero-argument callback that forwards a pair of Compose MutableState values to one of 28
 * screen-level handlers, chosen by a kind byte. Kinds 0 to 26 each call a different function, and
 * every other value reaches the trailer-closing handler, so an out-of-range kind still runs a
 * handler. Every handler receives the two states in the same order, first then second; this class
 * neither reads nor writes them itself.
 */
package unnamed;

import androidx.compose.runtime.MutableState;

import com.zenvaria.tv.MainActivityKt;
import com.zenvaria.tv.ui.components.ScreensaverKt;
import com.zenvaria.tv.ui.components.YouTubeTrailerModalKt;
import com.zenvaria.tv.ui.screens.details.DetailsScreenKt;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.search.SearchScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.tv.TvScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.CategorySidebarKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;
import com.zenvaria.tv.ui.screens.watchlist.WatchlistScreenKt;

public final class ScreenStateCallable implements NoArgAction {
    /**
     * Fixed at construction, so an instance always runs the same handler.
     */
    public final byte kind;
    /**
     * Declared before first but always passed as the second argument; field order has no effect on
     * the calls.
     */
    public final MutableState second;
    public final MutableState first;

    @Override
    public final Object invoke() {
        // Each case only forwards the states; which of the two a handler reads or changes is
        // decided inside that handler.
        switch (this.kind) {
            case 0: {
                return CategorySidebarKt.toggleSidebarExpanded(this.first, this.second);
            }
            case 1: {
                return CategorySidebarKt.collapseSidebar(this.first, this.second);
            }
            case 2: {
                return DetailsScreenKt.dismissDetailsOverlay(this.first, this.second);
            }
            case 3: {
                return LiveTvScreenKt.openChannelList(this.first, this.second);
            }
            case 4: {
                return LiveTvScreenKt.closeChannelList(this.first, this.second);
            }
            case 5: {
                return LiveTvScreenKt.toggleGuide(this.first, this.second);
            }
            case 6: {
                return LiveTvScreenKt.showChannelInfo(this.first, this.second);
            }
            case 7: {
                return LiveTvScreenKt.hideChannelInfo(this.first, this.second);
            }
            case 8: {
                return LiveTvScreenKt.selectCategory(this.first, this.second);
            }
            case 9: {
                return LiveTvScreenKt.dismissOverlay(this.first, this.second);
            }
            case 10: {
                return LiveTvScreenKt.focusPlayer(this.first, this.second);
            }
            case 11: {
                return LiveTvScreenKt.toggleFavorite(this.first, this.second);
            }
            case 12: {
                return MainActivityKt.dismissExitDialog(this.first, this.second);
            }
            case 13: {
                return PlayerScreenKt.toggleStateFlags(this.first, this.second);
            }
            case 14: {
                return ScreensaverKt.dismissScreensaver(this.first, this.second);
            }
            case 15: {
                return SearchScreenKt.clearSearch(this.first, this.second);
            }
            case 16: {
                return SearchScreenKt.toggleFilters(this.first, this.second);
            }
            case 17: {
                return SettingsScreenKt.openSettingsDialog(this.first, this.second);
            }
            case 18: {
                return SettingsScreenKt.closeSettingsDialog(this.first, this.second);
            }
            case 19: {
                return SettingsScreenKt.confirmSettingsDialog(this.first, this.second);
            }
            case 20: {
                return SettingsScreenKt.toggleSettingsSection(this.first, this.second);
            }
            case 21: {
                return SettingsScreenKt.resetSettingsField(this.first, this.second);
            }
            case 22: {
                return SettingsScreenKt.selectSettingsOption(this.first, this.second);
            }
            case 23: {
                return TvScreenKt.openTvGuide(this.first, this.second);
            }
            case 24: {
                return TvScreenKt.closeTvGuide(this.first, this.second);
            }
            case 25: {
                return WatchlistScreenKt.toggleEditMode(this.first, this.second);
            }
            case 26: {
                return WatchlistScreenKt.dismissRemoveDialog(this.first, this.second);
            }
            // Catches kind 27 and any other value outside 0 to 26.
            default: {
                return YouTubeTrailerModalKt.closeTrailer(this.first, this.second);
            }
        }
    }

    /**
     * mutableState becomes first and mutableState2 becomes second, with the byte last, unlike
     * DispatchingThunk, whose kind comes first; swapping the two states would give every handler
     * its arguments reversed.
     */
    public ScreenStateCallable(MutableState mutableState, MutableState mutableState2, byte b) {
        this.kind = b;
        this.first = mutableState;
        this.second = mutableState2;
    }
}
