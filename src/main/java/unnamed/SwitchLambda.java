/*
 * One Function1 class that stands in for many single-argument lambdas. Each instance stores a kind
 * selector and one captured target. invoke casts the target and the argument to the types that
 * kind expects, then runs the matching branch. Most branches forward to a method elsewhere. A few
 * run inline: formatting collection and map elements, marking a session holder ready, replacing
 * corrupt session data, and pruning day-keyed counters. A kind paired with the wrong target type
 * fails with a ClassCastException at the first cast.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.compose.animation.AnimatedContentTransitionScope;
import androidx.compose.animation.core.CubicBezierEasing;
import androidx.compose.foundation.ScrollState;
import androidx.compose.foundation.text.KeyboardActionScope;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import androidx.compose.ui.unit.Density;
import androidx.datastore.core.CorruptionException;

import com.zenvaria.tv.cast.CastManager;
import com.zenvaria.tv.core.plugin.cloudstream.ExternalExtensionRunner;
import com.zenvaria.tv.data.model.Addon;
import com.zenvaria.tv.data.repository.AuthRepository;
import com.zenvaria.tv.data.repository.CatalogRepository;
import com.zenvaria.tv.data.repository.IptvRepository;
import com.zenvaria.tv.navigation.AppNavigationKt;
import com.zenvaria.tv.ui.components.AppUpdateModalKt;
import com.zenvaria.tv.ui.screens.details.DetailsScreenKt;
import com.zenvaria.tv.ui.screens.home.NetflixHomeKt;
import com.zenvaria.tv.ui.screens.login.LoginScreenKt;
import com.zenvaria.tv.ui.screens.player.PlaybackProgressSaveKt;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.audiosync.ArvioAudioSync;
import com.zenvaria.tv.ui.screens.player.audiosync.AudioSubtitleSyncController;
import com.zenvaria.tv.ui.screens.player.engine.PlayerEngine;
import com.zenvaria.tv.ui.screens.player.preview.SeekPreviewFrameProvider;
import com.zenvaria.tv.ui.screens.player.subtitles.AutoSyncTimelineRetimer;
import com.zenvaria.tv.ui.screens.search.DiscoverChip;
import com.zenvaria.tv.ui.screens.search.DiscoverFilterActions;
import com.zenvaria.tv.ui.screens.search.DiscoverFilterBarKt;
import com.zenvaria.tv.ui.screens.search.DiscoverFilterSpecsKt;
import com.zenvaria.tv.ui.screens.watchlist.calendar.ReleaseCalendarViewModel;
import com.google.android.gms.cast.framework.CastContext;
import com.lagradost.cloudstream3.Episode;
import com.lagradost.cloudstream3.metaproviders.MyDramaListAPI;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.LegacyYouTubePlayerView;

import io.github.jan.supabase.gotrue.AuthConfig;

import j$.time.LocalDateTime;
import j$.util.Objects;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import kotlin.jvm.functions.Function1;

public final class SwitchLambda implements Function1 {
   public final byte kind;
   public final Object target;

   /**
    * Fixes kind 24, so invoking this lambda releases the holder; the token argument only selects
    * this overload and is not stored.
    */
   public SwitchLambda(ContinuationHolder holder, HolderToken token) {
      this.kind = 24;
      this.target = holder;
   }

   /**
    * The kind must match the target's runtime type for its branch; any kind above 28 falls to the
    * seek-preview branch.
    */
   public SwitchLambda(byte kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke(Object arg) {
      byte kind = this.kind;
      UnitValue unit = UnitValue.INSTANCE;
      Object target = this.target;
      switch (kind) {
         case 0:
            // Renders one collection element. When the element is the target collection itself, it
            // prints a placeholder instead, so a self-containing collection cannot recurse
            // forever.
            return arg == (CollectionHolder) target ? "(this Collection)" : String.valueOf(arg);
         case 1: {
            SubscriptionHost host = (SubscriptionHost) target;
            // Passes the event to the host together with an element taken from the host's entries
            // by CollectionConverters.elementOf.
            host.handle((ListenerEvent) arg, (String) CollectionConverters.elementOf(host.entries));
            return unit;
         }
         case 2: {
            MapContext map = (MapContext) target;
            Map.Entry entry = (Map.Entry) arg;
            Object key = entry.getKey();
            // Entries print as key=value, and either side that is the map itself prints as a
            // placeholder. Example: the entry (a, map) gives a=(this Map).
            StringBuilder builder = new StringBuilder(key == map ? "(this Map)" : String.valueOf(key)).append('=');
            Object value = entry.getValue();
            return builder.append(value != map ? String.valueOf(value) : "(this Map)").toString();
         }
         case 3:
            // Kinds 3 through 14 pass the target and the argument unchanged to another method and
            // return its result.
            return AppNavigationKt.releaseCalendarEffect((ReleaseCalendarViewModel) target, (DisposableEffectScope) arg);
         case 4:
            return AppUpdateModalKt.drawWithScroll((ScrollState) target, (ContentDrawScope) arg);
         case 5:
            return ArvioAudioSync.processLine((ArvioAudioSync) target, (String) arg);
         case 6:
            return ArvioAudioSync.Companion.readPreference((SharedPreferences) target, (String) arg);
         case 7:
            return AudioSubtitleSyncController.processLine((AudioSubtitleSyncController) target, (String) arg);
         case 8:
            return AuthRepository.configureAuth((AuthRepository) target, (AuthConfig) arg);
         case 9:
            return AutoSyncTimelineRetimer.compareCandidates((AutoSyncTimelineRetimer.ActivityCandidate) target,
                  (AutoSyncTimelineRetimer.ActivityCandidate) arg);
         case 10:
            return CastManager.onCastContext((CastManager) target, (CastContext) arg);
         case 11:
            return CatalogRepository.processAddon((CatalogRepository) target, (Addon) arg);
         case 12:
            return DetailsScreenKt.contentTransition((CubicBezierEasing) target, (AnimatedContentTransitionScope) arg);
         case 13:
            return DiscoverFilterBarKt.chipSemantics((DiscoverChip) target, (SemanticsPropertyReceiver) arg);
         case 14:
            return DiscoverFilterSpecsKt.onOptionSelected((DiscoverFilterActions) target, (Integer) arg);
         case 15: {
            SessionHolder holder = (SessionHolder) target;
            IOException error = (IOException) arg;
            TimeZone zone = TimeZoneHolder.zone;
            // Whatever IOException reaches this branch, it ends with the holder marked ready and
            // Unit returned.
            holder.ready = true;
            return unit;
         }
         case 16:
            return ExternalExtensionRunner.processName((ExternalExtensionRunner) target, (String) arg);
         case 17: {
            SessionDataStore store = (SessionDataStore) target;
            Log.w("FirebaseSessions", "CorruptionException in session data DataStore", (CorruptionException) arg);
            // On a corruption error, a warning is logged and a fresh snapshot is returned in its
            // place, built from a newly generated value with the other two fields null.
            return new SessionSnapshot(store.generator.generate(null), null, null);
         }
         case 18:
            // Forwards the path result, tagged with the operation name listRecursively.
            return ((PathResultHandler) target).onPathResult((FilePath) arg, "listRecursively");
         case 19: {
            DayKeyTracker tracker = (DayKeyTracker) target;
            MutableMultimap prefs = (MutableMultimap) arg;
            long count = 0L;
            // Only set-valued entries are examined. A set that lacks today's formatted day is
            // removed. A set that has it is replaced by an unmodifiable set holding only that day,
            // and count tracks how many sets survive.
            for (Map.Entry entry : (Set<Map.Entry>) prefs.asMap().entrySet()) {
               if (!(entry.getValue() instanceof Set)) {
                  continue;
               }
               CounterKey key = (CounterKey) entry.getKey();
               Set value = (Set) entry.getValue();
               String day = tracker.formatDay(System.currentTimeMillis());
               // Entries not recorded for the current day are dropped.
               if (!value.contains(day)) {
                  prefs.remove(key);
                  continue;
               }
               Object[] elements = {day};
               HashSet set = new HashSet<>(1);
               Object element = elements[0];
               Objects.requireNonNull(element);
               if (!set.add(element)) {
                  CoroutineErrors.throwIllegalArgument(TextJoiner.withPrefix(element, "duplicate element: "));
                  return null;
               }
               prefs.set(key, Collections.unmodifiableSet(set));
               count += 1L;
            }
            CounterKey totalKey = DayKeyTracker.TOTAL_KEY;
            // The total key stores the survivor count and is removed rather than set to 0 when
            // nothing survives. Example: two sets still hold today, so the total becomes 2.
            if (count == 0L) {
               prefs.remove(totalKey);
            } else {
               prefs.set(totalKey, count);
            }
            return null;
         }
         case 20:
            // Kinds 20 through 28, apart from the inline kind 24, likewise pass the target and the
            // argument to another method and return its result.
            return IptvRepository.matchProgram((LocalDateTime) target, (ProgramScheduler) arg);
         case 21:
            return LegacyYouTubePlayerView.c((YouTubePlayerListener) target, (YouTubePlayer) arg);
         case 22:
            return LoginScreenKt.onKeyboardDone((FocusRequester) target, (KeyboardActionScope) arg);
         case 23:
            return ((IntMapper) target).map((Integer) arg);
         case 24: {
            ContinuationHolder holder = (ContinuationHolder) target;
            Throwable error = (Throwable) arg;
            // Whatever throwable arrives, the holder is released with null and Unit is returned.
            holder.release(null);
            return unit;
         }
         case 25:
            return MyDramaListAPI.a((MyDramaListAPI.ShowEpisode) target, (Episode) arg);
         case 26:
            return NetflixHomeKt.rectWithDensity((Rect) target, (Density) arg);
         case 27:
            return PlaybackProgressSaveKt.onSaveError((ProgressSaver) target, (Throwable) arg);
         case 28:
            return PlayerScreenKt.playerEngineEffect((PlayerEngine) target, (DisposableEffectScope) arg);
         default:
            // The default branch, reached by kind 29 and any value not matched above.
            return PlayerScreenKt.seekPreviewEffect((SeekPreviewFrameProvider) target, (DisposableEffectScope) arg);
      }
   }
}
