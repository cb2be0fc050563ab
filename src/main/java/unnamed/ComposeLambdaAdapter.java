/*
 * One-argument function object that stands in for many small lambdas: the kind byte picks a target
 * function, the three captured fields become its leading arguments, and the value passed to invoke
 * becomes the last. Each target is a static call on a screen or component helper, so an adapter is
 * built once with its captures and then called by whatever takes a Function1, such as effect
 * scopes, list builders, filters and change listeners. Captures are only cast at call time, so a
 * kind paired with captures of the wrong types fails with ClassCastException on invoke, not at
 * construction.
 */
package unnamed;

import android.app.Activity;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusState;
import androidx.compose.ui.platform.SoftwareKeyboardController;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.IntSize;
import androidx.media3.exoplayer.ExoPlayer;

import com.zenvaria.tv.MainActivityKt;
import com.zenvaria.tv.data.model.MediaItem;
import com.zenvaria.tv.data.repository.HomeServerRepository;
import com.zenvaria.tv.network.IptvPlaybackConnections;
import com.zenvaria.tv.ui.components.ContextAction;
import com.zenvaria.tv.ui.components.ContextMenuKt;
import com.zenvaria.tv.ui.components.TrailerPlaybackLifecycle;
import com.zenvaria.tv.ui.components.YouTubeTrailerModalKt;
import com.zenvaria.tv.ui.screens.collections.VideoHeroKt;
import com.zenvaria.tv.ui.screens.details.DetailsScreenKt;
import com.zenvaria.tv.ui.screens.details.DetailsViewModel;
import com.zenvaria.tv.ui.screens.home.HomeScreenKt;
import com.zenvaria.tv.ui.screens.home.HomeViewModel;
import com.zenvaria.tv.ui.screens.player.PlayerExitTransition;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.PlayerViewModel;
import com.zenvaria.tv.ui.screens.player.engine.PlayerEngine;
import com.zenvaria.tv.ui.screens.player.engine.exoplayer.AiSubtitleRenderersFactory;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;
import com.zenvaria.tv.ui.screens.search.SearchScreenKt;
import com.zenvaria.tv.ui.screens.search.SearchViewModel;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.tv.TvScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.ChannelMenuState;
import com.zenvaria.tv.ui.screens.tv.live.EnrichedChannel;
import com.zenvaria.tv.ui.screens.tv.live.EpgVodLookupGuard;
import com.zenvaria.tv.ui.screens.tv.live.FullscreenSourcesDialogKt;
import com.zenvaria.tv.ui.screens.tv.live.Genre;
import com.zenvaria.tv.ui.screens.tv.live.LiveCategoryKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvEnhancementsKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.Quality;
import com.lagradost.cloudstream3.Episode;
import com.lagradost.cloudstream3.metaproviders.TraktProvider;

import java.util.HashSet;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ComposeLambdaAdapter implements Function1<Object, Object> {
   /**
    * Selects the branch in invoke; values 0 to 25 map to named cases, and any other value falls to
    * the default branch.
    */
   public final byte kind;
   /**
    * Captured arguments whose meaning and required type depend on kind; every case except 4 passes
    * them in the order first, second, third.
    */
   public final Object first;
   public final Object second;
   public final Object third;

   /**
    * General constructor: the caller must pair kind with captures whose types match the casts of
    * that case in invoke.
    */
   public ComposeLambdaAdapter(Object first, Object second, Object third, byte kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.third = third;
   }

   /**
    * Shortcut for kind 4; it stores the view model in second and the row action in first, which
    * matches case 4 passing second before first, so invoke(item) calls
    * homeScreenRowAction(viewModel, openRow, navigateToDetail, item).
    */
   public ComposeLambdaAdapter(HomeViewModel viewModel, NoArgAction openRow, MediaRef navigateToDetail) {
      this.kind = (byte)4;
      this.second = viewModel;
      this.first = openRow;
      this.third = navigateToDetail;
   }

   @Override
   public final Object invoke(Object p1) {
      // p1 is cast to the type that the chosen target expects as its final parameter, for example
      // a DisposableEffectScope for the lifecycle effects and an EnrichedChannel for the channel
      // filters.
      switch (this.kind) {
         case 0: return ContextMenuKt.onContextActionSelected((NoArgAction) this.first, (NoArgAction) this.second, (NoArgAction) this.third, (ContextAction) p1);
         case 1: return DetailsScreenKt.detailsLifecycleEffect((DeviceHelper) this.first, (DetailsViewModel) this.second, (MutableState) this.third, (DisposableEffectScope) p1);
         // Cases 2, 14 and 22 receive a LazyListScope as p1, with the captured list or state
         // passed ahead of it.
         case 2: return FullscreenSourcesDialogKt.addSourceItems((List) this.first, (Function1) this.second, (Modifier) this.third, (LazyListScope) p1);
         case 3: return HomeScreenKt.observeHomeScreenEffect((DeviceHelper) this.first, (HomeViewModel) this.second, (MutableLongState) this.third, (DisposableEffectScope) p1);
         // The only case whose first two arguments come from second and then first.
         case 4: return HomeScreenKt.homeScreenRowAction((HomeViewModel) this.second, (NoArgAction) this.first, (MediaRef) this.third, (MediaItem) p1);
         case 5: return HomeScreenKt.bindHomeScreenPlayer((ExoPlayer) this.first, (State) this.second, (MutableState) this.third, (DisposableEffectScope) p1);
         // Here p1 is a Throwable, so this adapter is invoked with a completion cause rather than
         // a value.
         case 6: return HomeServerRepository.onFetchCompleted((HomeServerRepository) this.first, (String) this.second, (JobCoroutine) this.third, (Throwable) p1);
         case 7: return LiveCategoryKt.matchesCategoryFilter((String) this.first, (Genre) this.second, (Quality) this.third, (EnrichedChannel) p1);
         case 8: return LiveTvEnhancementsKt.matchesEnhancementFilter((HashSet) this.first, (String) this.second, (String) this.third, (EnrichedChannel) p1);
         // p1 arrives boxed here, as it also does for the Float in case 19 and the Long in case
         // 20.
         case 9: return LiveTvScreenKt.onChannelMenuSelection((ChannelMenuState) this.first, (List) this.second, (MutableState) this.third, (Integer) p1);
         case 10: return LiveTvScreenKt.epgLookupEffect((CoroutineJob[]) this.first, (EpgVodLookupGuard) this.second, (Function1) this.third, (DisposableEffectScope) p1);
         case 11: return LiveTvScreenKt.livePlaybackEffect((ExoPlayer) this.first, (IptvPlaybackConnections) this.second, (LivePlaybackState) this.third, (DisposableEffectScope) p1);
         case 12: return LiveTvScreenKt.livePlayerStateEffect((ExoPlayer) this.first, (MutableState) this.second, (MutableState) this.third, (DisposableEffectScope) p1);
         case 13: return MainActivityKt.onWindowSizeChanged((Density) this.first, (MutableState) this.second, (MutableFloatState) this.third, (IntSize) p1);
         case 14: return MobilePlayerPanelsKt.panelListItems((String) this.first, (Function1) this.second, (SnapshotStateList) this.third, (LazyListScope) p1);
         case 15: return PlayerScreenKt.registerPlayerDisposableEffect((DeviceHelper) this.first, (Activity) this.second, (ExoPlayer) this.third, (DisposableEffectScope) p1);
         case 16: return PlayerScreenKt.observePlaybackEffect((PlayerViewModel) this.first, (ExoPlayer) this.second, (MutableState) this.third, (DisposableEffectScope) p1);
         case 17: return PlayerScreenKt.observeExitTransition((ExoPlayer) this.first, (PlayerExitTransition) this.second, (MutableState) this.third, (DisposableEffectScope) p1);
         case 18: return PlayerScreenKt.onFocusChangedHandler((Function1) this.first, (MutableState) this.second, (MutableState) this.third, (FocusState) p1);
         case 19: return PlayerScreenKt.applyVolume((ExoPlayer) this.first, (PlayerEngine) this.second, (MutableFloatState) this.third, (Float) p1);
         case 20: return PlayerScreenKt.subtitleRenderAction((AiSubtitleRenderersFactory) this.first, (PlayerEngine) this.second, (PlayerViewModel) this.third, (Long) p1);
         case 21: return SearchScreenKt.onSearchQueryChanged((SoftwareKeyboardController) this.first, (SearchViewModel) this.second, (MutableState) this.third, (String) p1);
         case 22: return SettingsScreenKt.settingsListItems((List) this.first, (HashSet) this.second, (Function1) this.third, (LazyListScope) p1);
         // Calls the provider's b with the captured episode, provider and owner reference,
         // followed by the incoming Episode.
         case 23: return TraktProvider.b((TraktProvider.TraktEpisode) this.first, (TraktProvider) this.second, (OwnerRef) this.third, (Episode) p1);
         case 24: return TvScreenKt.tvScreenLifecycleEffect((DeviceHelper) this.first, (MutableState) this.second, (MutableState) this.third, (DisposableEffectScope) p1);
         case 25: return VideoHeroKt.videoHeroPlayerEffect((DeviceHelper) this.first, (ExoPlayer) this.second, (State) this.third, (DisposableEffectScope) p1);
         // Handles kind 26 and also any kind outside 0 to 26, so an unexpected kind still runs
         // this trailer lifecycle effect and its casts.
         default: return YouTubeTrailerModalKt.trailerLifecycleEffect((DeviceHelper) this.first, (TrailerPlaybackLifecycle) this.second, (State) this.third, (DisposableEffectScope) p1);
      }
   }
}
