/*
 * Zero-argument action for the live TV screen that captures the channel list, one EnrichedChannel
 * and a large set of Compose states, maps and UI handles. When invoked, it forwards all of them to
 * a LiveTvScreenKt function: kind 0 calls selectChannel and any other kind calls openChannel. Both
 * targets receive the same arguments in the same order, with the channel last. That order differs
 * from the constructor's, so a change to either signature must be mirrored in both branches.
 */
package unnamed;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.focus.FocusRequester;

import com.zenvaria.tv.ui.screens.tv.live.EnrichedChannel;
import com.zenvaria.tv.ui.screens.tv.live.EpgVodLookupGuard;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;

import java.util.List;
import java.util.Map;

public final class LiveChannelLambda implements NoArgAction {
    /**
     * Only 0 is tested; every other value routes to openChannel.
     */
    public final byte kind;
    public final List channels;
    public final EnrichedChannel channel;
    public final MutableState selectedChannelId;
    public final Map channelNumbers;
    public final MutableState expandedGroups;
    public final List groupList;
    public final Map groupMap;
    /**
     * Captured once as a value, like isPlaying, so a later query needs a new instance; the
     * MutableState fields, by contrast, are shared references whose current values the called
     * function can read and write.
     */
    public final String query;
    public final MutableLongState sortMode;
    public final MutableState showFavorites;
    public final MutableState showHidden;
    public final MutableState isLoading;
    public final MutableLongState lastRefresh;
    public final MutableState errorMessage;
    public final Map epgEntries;
    public final boolean isPlaying;
    public final MutableIntState rowIndex;
    public final MutableIntState columnIndex;
    public final MutableState focusedRow;
    public final MutableIntState focusedColumn;
    public final FocusRequester focusRequester;
    public final CoroutineJob[] categories;
    public final EpgVodLookupGuard vodGuard;
    public final MutableState showDialog;
    public final MutableState pendingAction;
    public final MutableState dismissed;
    public final MutableState scrollOffset;
    public final MutableState lastTimestamp;

    /**
     * Stores references only; the arrays, maps and lists are not copied, so changes made elsewhere
     * to them are visible when the action runs.
     */
    public LiveChannelLambda(List channels, EnrichedChannel channel, MutableState selectedChannelId, Map channelNumbers, MutableState expandedGroups, List groupList, Map groupMap, String query, MutableLongState sortMode, MutableState showFavorites, MutableState showHidden, MutableState isLoading, MutableLongState lastRefresh, MutableState errorMessage, Map epgEntries, boolean isPlaying, MutableIntState rowIndex, MutableIntState columnIndex, MutableState focusedRow, MutableIntState focusedColumn, FocusRequester focusRequester, CoroutineJob[] categories, EpgVodLookupGuard vodGuard, MutableState showDialog, MutableState pendingAction, MutableState dismissed, MutableState scrollOffset, MutableState lastTimestamp, byte kind) {
        this.kind = kind;
        this.channels = channels;
        this.channel = channel;
        this.selectedChannelId = selectedChannelId;
        this.channelNumbers = channelNumbers;
        this.expandedGroups = expandedGroups;
        this.groupList = groupList;
        this.groupMap = groupMap;
        this.query = query;
        this.sortMode = sortMode;
        this.showFavorites = showFavorites;
        this.showHidden = showHidden;
        this.isLoading = isLoading;
        this.lastRefresh = lastRefresh;
        this.errorMessage = errorMessage;
        this.epgEntries = epgEntries;
        this.isPlaying = isPlaying;
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
        this.focusedRow = focusedRow;
        this.focusedColumn = focusedColumn;
        this.focusRequester = focusRequester;
        this.categories = categories;
        this.vodGuard = vodGuard;
        this.showDialog = showDialog;
        this.pendingAction = pendingAction;
        this.dismissed = dismissed;
        this.scrollOffset = scrollOffset;
        this.lastTimestamp = lastTimestamp;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                // Both branches read scrollOffset and lastTimestamp into locals before the call;
                // what is passed is the state objects, not their contents.
                MutableState scrollOffsetState = this.scrollOffset;
                MutableState lastTimestampState = this.lastTimestamp;
                // This argument order (selectedChannelId, expandedGroups, channelNumbers,
                // showFavorites, channels, groupMap, and so on) must match selectChannel's
                // parameters exactly; several adjacent parameters share the type MutableState, so
                // a swap would still type-check.
                return LiveTvScreenKt.selectChannel(this.selectedChannelId, this.expandedGroups, this.channelNumbers, this.showFavorites, this.channels, this.groupMap, this.query, this.sortMode, this.showHidden, this.isLoading, this.errorMessage, this.lastRefresh, this.focusedRow, this.epgEntries, this.isPlaying, this.groupList, this.rowIndex, this.columnIndex, this.focusedColumn, this.focusRequester, this.categories, this.vodGuard, this.showDialog, this.pendingAction, this.dismissed, scrollOffsetState, lastTimestampState, this.channel);
            }
            default: {
                MutableState scrollOffsetState = this.scrollOffset;
                MutableState lastTimestampState = this.lastTimestamp;
                // Identical argument list to the kind 0 branch; only the called function differs.
                return LiveTvScreenKt.openChannel(this.selectedChannelId, this.expandedGroups, this.channelNumbers, this.showFavorites, this.channels, this.groupMap, this.query, this.sortMode, this.showHidden, this.isLoading, this.errorMessage, this.lastRefresh, this.focusedRow, this.epgEntries, this.isPlaying, this.groupList, this.rowIndex, this.columnIndex, this.focusedColumn, this.focusRequester, this.categories, this.vodGuard, this.showDialog, this.pendingAction, this.dismissed, scrollOffsetState, lastTimestampState, this.channel);
            }
        }
    }
}
