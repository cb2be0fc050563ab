/*
 * One NoArgAction class stands in for nine different callbacks: a byte id fixed at construction
 * decides which function invoke forwards to, and the fields hold that function's arguments. The
 * first constructor takes an explicit id for the eight playlist-modal actions, each of which
 * receives the same fifteen state holders in the same order. The second constructor sets the id to
 * 8 and stores a different set of objects, some of other types, in the same fields for the live TV
 * action. Fields typed Object are cast back in invoke, so the id must match the constructor that
 * filled them.
 */
package unnamed;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.platform.ClipboardManager;
import androidx.media3.exoplayer.ExoPlayer;

import com.zenvaria.tv.ui.components.IptvPlaylistModalKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;

import java.util.List;

public final class TvScreenLambda implements NoArgAction {
    /**
     * Ids 0 to 7 map to the playlist-modal actions in order; every other value falls to the live
     * TV branch.
     */
    public final byte lambdaId;
    public final MutableState playlistInput;
    /**
     * Holds a MutableIntState from the first constructor but the ExoPlayer from the second.
     */
    public final Object onPlaylistInputChange;
    /**
     * Gets a MutableIntState from the first constructor and a MutableLongState from the second,
     * and is cast to match in invoke.
     */
    public final MutableState playlistSuggestions;
    /**
     * A ClipboardManager for the playlist actions, a NoArgAction callback for the live TV action.
     */
    public final Object clipboard;
    /**
     * The presets List for the playlist actions, a MutableState for the live TV action.
     */
    public final Object playlistPresets;
    /**
     * A FocusRequester for the playlist actions, a MutableState for the live TV action.
     */
    public final Object focusRequester;
    public final MutableState onDismiss;
    public final MutableState addStatus;
    public final MutableState isAdding;
    public final MutableState onPresetClick;
    public final MutableState providerStatus;
    public final MutableState isTesting;
    public final MutableState onTestClick;
    public final MutableState columnFocusRequester;
    public final MutableState loadState;

    /**
     * lambdaId must be 0 to 7 here, since the default branch of invoke casts these fields to the
     * live TV types.
     */
    public TvScreenLambda(MutableState playlistInput, MutableIntState onPlaylistInputChange,
            MutableIntState playlistSuggestions, ClipboardManager clipboard, List playlistPresets,
            FocusRequester focusRequester, MutableState onDismiss, MutableState addStatus, MutableState isAdding,
            MutableState onPresetClick, MutableState providerStatus, MutableState isTesting,
            MutableState onTestClick, MutableState columnFocusRequester, MutableState loadState, byte lambdaId) {
        this.lambdaId = lambdaId;
        this.playlistInput = playlistInput;
        this.onPlaylistInputChange = onPlaylistInputChange;
        this.playlistSuggestions = playlistSuggestions;
        this.clipboard = clipboard;
        this.playlistPresets = playlistPresets;
        this.focusRequester = focusRequester;
        this.onDismiss = onDismiss;
        this.addStatus = addStatus;
        this.isAdding = isAdding;
        this.onPresetClick = onPresetClick;
        this.providerStatus = providerStatus;
        this.isTesting = isTesting;
        this.onTestClick = onTestClick;
        this.columnFocusRequester = columnFocusRequester;
        this.loadState = loadState;
    }

    /**
     * Each case passes the stored fields through unchanged apart from casts back to their
     * constructor types, and the callee's return value becomes invoke's result.
     */
    @Override
    public final Object invoke(){
        // lambdaId selects which captured lambda body runs; 8 is the live TV screen
        switch(lambdaId){
            // Cases 0 to 7 share one argument list and differ only in which playlist-modal
            // function they call.
            case 0:
                return IptvPlaylistModalKt.firstPlaylistAction(playlistInput, (MutableIntState) onPlaylistInputChange, (MutableIntState) playlistSuggestions, (ClipboardManager) clipboard, (List) playlistPresets, (FocusRequester) focusRequester, onDismiss, addStatus, isAdding, onPresetClick, providerStatus, isTesting, onTestClick, columnFocusRequester, loadState);
            case 1:
                return IptvPlaylistModalKt.secondPlaylistAction(playlistInput, (MutableIntState) onPlaylistInputChange, (MutableIntState) playlistSuggestions, (ClipboardManager) clipboard, (List) playlistPresets, (FocusRequester) focusRequester, onDismiss, addStatus, isAdding, onPresetClick, providerStatus, isTesting, onTestClick, columnFocusRequester, loadState);
            case 2:
                return IptvPlaylistModalKt.thirdPlaylistAction(playlistInput, (MutableIntState) onPlaylistInputChange, (MutableIntState) playlistSuggestions, (ClipboardManager) clipboard, (List) playlistPresets, (FocusRequester) focusRequester, onDismiss, addStatus, isAdding, onPresetClick, providerStatus, isTesting, onTestClick, columnFocusRequester, loadState);
            case 3:
                return IptvPlaylistModalKt.fourthPlaylistAction(playlistInput, (MutableIntState) onPlaylistInputChange, (MutableIntState) playlistSuggestions, (ClipboardManager) clipboard, (List) playlistPresets, (FocusRequester) focusRequester, onDismiss, addStatus, isAdding, onPresetClick, providerStatus, isTesting, onTestClick, columnFocusRequester, loadState);
            case 4:
                return IptvPlaylistModalKt.fifthPlaylistAction(playlistInput, (MutableIntState) onPlaylistInputChange, (MutableIntState) playlistSuggestions, (ClipboardManager) clipboard, (List) playlistPresets, (FocusRequester) focusRequester, onDismiss, addStatus, isAdding, onPresetClick, providerStatus, isTesting, onTestClick, columnFocusRequester, loadState);
            case 5:
                return IptvPlaylistModalKt.sixthPlaylistAction(playlistInput, (MutableIntState) onPlaylistInputChange, (MutableIntState) playlistSuggestions, (ClipboardManager) clipboard, (List) playlistPresets, (FocusRequester) focusRequester, onDismiss, addStatus, isAdding, onPresetClick, providerStatus, isTesting, onTestClick, columnFocusRequester, loadState);
            case 6:
                return IptvPlaylistModalKt.seventhPlaylistAction(playlistInput, (MutableIntState) onPlaylistInputChange, (MutableIntState) playlistSuggestions, (ClipboardManager) clipboard, (List) playlistPresets, (FocusRequester) focusRequester, onDismiss, addStatus, isAdding, onPresetClick, providerStatus, isTesting, onTestClick, columnFocusRequester, loadState);
            case 7:
                return IptvPlaylistModalKt.eighthPlaylistAction(playlistInput, (MutableIntState) onPlaylistInputChange, (MutableIntState) playlistSuggestions, (ClipboardManager) clipboard, (List) playlistPresets, (FocusRequester) focusRequester, onDismiss, addStatus, isAdding, onPresetClick, providerStatus, isTesting, onTestClick, columnFocusRequester, loadState);
            default:
                // Arguments follow the second constructor's parameter order, not the playlist
                // order, with each reused field cast to the type that constructor stored.
                return LiveTvScreenKt.liveTvAction(playlistInput, onDismiss, addStatus, (ExoPlayer) onPlaylistInputChange, isAdding, (MutableLongState) playlistSuggestions, onPresetClick, providerStatus, isTesting, onTestClick, (NoArgAction) clipboard, columnFocusRequester, loadState, (MutableState) playlistPresets, (MutableState) focusRequester);
        }
    }

    /**
     * Builds the live TV callback; parameter names are those of the shared fields, not what the
     * values are, e.g. clipboard receives a NoArgAction.
     */
    public TvScreenLambda(MutableState playlistInput, MutableState onDismiss, MutableState addStatus,
            ExoPlayer player, MutableState isAdding, MutableLongState playlistSuggestions,
            MutableState onPresetClick, MutableState providerStatus, MutableState isTesting,
            MutableState onTestClick, NoArgAction clipboard, MutableState columnFocusRequester,
            MutableState loadState, MutableState playlistPresets, MutableState focusRequester) {
        // Fixing the id here sends invoke to the default branch for every object built by this
        // constructor.
        lambdaId = 8;
        this.playlistInput = playlistInput;
        this.onDismiss = onDismiss;
        this.addStatus = addStatus;
        onPlaylistInputChange = player;
        this.isAdding = isAdding;
        this.playlistSuggestions = playlistSuggestions;
        this.onPresetClick = onPresetClick;
        this.providerStatus = providerStatus;
        this.isTesting = isTesting;
        this.onTestClick = onTestClick;
        this.clipboard = clipboard;
        this.columnFocusRequester = columnFocusRequester;
        this.loadState = loadState;
        this.playlistPresets = playlistPresets;
        this.focusRequester = focusRequester;
    }
}
