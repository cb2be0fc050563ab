/*
 * One-argument handler for the live TV screen that captures screen state, the active profile, the
 * primaryCategories, secondaryCategories and channels arrays, and the TvViewModel. It forwards
 * them, with the incoming argument, to one of three LiveTvScreenKt functions chosen by kind. Kind
 * 0 expects a LiveCategory and calls onCategoryPicked, kind 1 expects a String and calls
 * onTextSubmitted, and any other kind expects a String and calls onTextChanged.
 */
package unnamed;

import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import com.zenvaria.tv.data.model.Profile;
import com.zenvaria.tv.ui.screens.tv.TvViewModel;
import com.zenvaria.tv.ui.screens.tv.live.EnrichedChannel;
import com.zenvaria.tv.ui.screens.tv.live.LiveCategory;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;

import kotlin.jvm.functions.Function1;

public final class LiveTvDispatchLambda implements Function1 {
    /**
     * Fixed at construction; only 0 and 1 are tested, and everything else falls to onTextChanged.
     */
    public final byte kind;
    /**
     * A primitive copied at construction, so the handler keeps the value it was built with even if
     * the caller's flag later changes.
     */
    public final boolean enabled;
    public final MutableState searchQuery;
    public final Profile profile;
    public final MutableState selectedCategory;
    public final MutableState favorites;
    public final MutableState channelQuery;
    public final State loadingState;
    public final MutableState scrollPosition;
    public final MutableState epgState;
    public final MutableState hiddenGroups;
    public final MutableState visibleGroups;
    /**
     * Array references are stored, not copied, so element changes made elsewhere are seen by the
     * called functions.
     */
    public final CoroutineJob[] primaryCategories;
    public final CoroutineJob[] secondaryCategories;
    public final EnrichedChannel[] channels;
    public final TvViewModel viewModel;
    public final MutableLongState refreshTick;
    public final MutableState filterState;
    public final MutableState lastCategory;

    public LiveTvDispatchLambda(boolean enabled, MutableState searchQuery, Profile profile, MutableState selectedCategory, MutableState favorites, MutableState channelQuery, State loadingState, MutableState scrollPosition, MutableState epgState, MutableState hiddenGroups, MutableState visibleGroups, CoroutineJob[] primaryCategories, CoroutineJob[] secondaryCategories, EnrichedChannel[] channels, TvViewModel viewModel, MutableLongState refreshTick, MutableState filterState, MutableState lastCategory, byte kind) {
        this.kind = kind;
        this.enabled = enabled;
        this.searchQuery = searchQuery;
        this.profile = profile;
        this.selectedCategory = selectedCategory;
        this.favorites = favorites;
        this.channelQuery = channelQuery;
        this.loadingState = loadingState;
        this.scrollPosition = scrollPosition;
        this.epgState = epgState;
        this.hiddenGroups = hiddenGroups;
        this.visibleGroups = visibleGroups;
        this.primaryCategories = primaryCategories;
        this.secondaryCategories = secondaryCategories;
        this.channels = channels;
        this.viewModel = viewModel;
        this.refreshTick = refreshTick;
        this.filterState = filterState;
        this.lastCategory = lastCategory;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (this.kind) {
            case 0: {
                MutableState lastCategoryState = this.lastCategory;
                // A wrong argument type fails here with ClassCastException before any call is
                // made; a null passes the cast and reaches onCategoryPicked as null.
                LiveCategory category = (LiveCategory) argument;
                // The captured values are passed in field order with the argument appended last;
                // adjacent MutableState parameters share a type, so a reordering would compile but
                // mix up the states.
                return LiveTvScreenKt.onCategoryPicked(this.enabled, this.searchQuery, this.profile, this.selectedCategory, this.favorites, this.channelQuery, this.loadingState, this.scrollPosition, this.epgState, this.hiddenGroups, this.visibleGroups, this.primaryCategories, this.secondaryCategories, this.channels, this.viewModel, this.refreshTick, this.filterState, lastCategoryState, category);
            }
            case 1: {
                MutableState lastCategoryState = this.lastCategory;
                // Kinds 1 and 2 share the String cast and differ only in the target function.
                String text = (String) argument;
                return LiveTvScreenKt.onTextSubmitted(this.enabled, this.searchQuery, this.profile, this.selectedCategory, this.favorites, this.channelQuery, this.loadingState, this.scrollPosition, this.epgState, this.hiddenGroups, this.visibleGroups, this.primaryCategories, this.secondaryCategories, this.channels, this.viewModel, this.refreshTick, this.filterState, lastCategoryState, text);
            }
            default: {
                MutableState lastCategoryState = this.lastCategory;
                String text = (String) argument;
                return LiveTvScreenKt.onTextChanged(this.enabled, this.searchQuery, this.profile, this.selectedCategory, this.favorites, this.channelQuery, this.loadingState, this.scrollPosition, this.epgState, this.hiddenGroups, this.visibleGroups, this.primaryCategories, this.secondaryCategories, this.channels, this.viewModel, this.refreshTick, this.filterState, lastCategoryState, text);
            }
        }
    }
}
