/*
 * Packs up to four captured values plus a kind byte into one Function1, so one class can stand in
 * for many single-argument callbacks. invoke switches on kind, casts the stored slots and the
 * incoming argument to the types the chosen target expects, and forwards the call. Most cases hand
 * off to a UI helper. Case 6 instead updates the MutableMultimap it receives in place, tracking
 * the last day key, a counter and a set of seen day keys. The three constructors differ only in
 * which argument lands in which slot, so the slots a case reads must match the constructor its
 * creator used.
 */
package unnamed;

import android.content.Context;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.focus.FocusRequester;
import androidx.media3.exoplayer.ExoPlayer;

import coil.compose.AsyncImagePainter;

import com.zenvaria.tv.MainActivityKt;
import com.zenvaria.tv.data.model.MediaItem;
import com.zenvaria.tv.data.model.StreamSource;
import com.zenvaria.tv.ui.components.AudioTrackSelectorKt;
import com.zenvaria.tv.ui.components.ContextAction;
import com.zenvaria.tv.ui.components.ContextMenuKt;
import com.zenvaria.tv.ui.screens.collections.CollectionDetailsScreenKt;
import com.zenvaria.tv.ui.screens.collections.CollectionDetailsViewModel;
import com.zenvaria.tv.ui.screens.home.CategoryViewAllScreenKt;
import com.zenvaria.tv.ui.screens.home.HomeViewModel;
import com.zenvaria.tv.ui.screens.home.NetflixHomeKt;
import com.zenvaria.tv.ui.screens.player.AudioTrackInfo;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;
import com.zenvaria.tv.ui.screens.search.SearchScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.CategorySidebarKt;
import com.zenvaria.tv.ui.screens.tv.live.ChannelLogoKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvEnhancementsKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvGroupHomeKt;
import com.zenvaria.tv.util.DeviceType;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DispatchFunction implements Function1 {
   /**
    * Selects the branch in invoke: 0 to 14 pick specific targets, and every other value falls
    * through to the search-index handler.
    */
   public final byte kind;
   /**
    * The four slots are untyped and each case casts them differently, so a slot mismatch only
    * shows up as a ClassCastException when invoke runs.
    */
   public final Object slotY;
   public final Object slotN;
   public final Object slotX;
   public final Object slotB;

   /**
    * Generic constructor: first goes to slotX, second to slotN, third to slotY and fourth to
    * slotB.
    */
   public DispatchFunction(Object first, Object second, Object third, Object fourth, byte kind) {
      this.kind = kind;
      this.slotX = first;
      this.slotN = second;
      this.slotY = third;
      this.slotB = fourth;
   }

   /**
    * Fixes kind 2 and places each argument in the slot case 2 reads: view model in slotY, title in
    * slotN, items in slotX and state in slotB.
    */
   public DispatchFunction(HomeViewModel viewModel, String title, List items, MutableState state) {
      this.kind = 2;
      this.slotY = viewModel;
      this.slotN = title;
      this.slotX = items;
      this.slotB = state;
   }

   /**
    * Text goes to slotN, first to slotX, second to slotY and state to slotB. This suits the cases
    * that read a String from slotN, such as 0, 1, 3 and 9.
    */
   public DispatchFunction(String text, Object first, Object second, MutableState state, byte kind) {
      this.kind = kind;
      this.slotN = text;
      this.slotX = first;
      this.slotY = second;
      this.slotB = state;
   }

   /**
    * Casts arg to the type the selected case needs, so an argument of the wrong type throws
    * ClassCastException. Returns whatever the target returns, or null for case 6.
    */
   @Override
   public final Object invoke(Object arg) {
      switch (this.kind) {
         case 0:
            return AudioTrackSelectorKt.audioTrackItems(
               (List)this.slotX, (String)this.slotN, (Function1)this.slotY, (MutableIntState)this.slotB, (LazyListScope)arg
            );
         case 1:
            return CategorySidebarKt.categoryFocusEffect(
               (Map)this.slotX, (String)this.slotN, (FocusRequester)this.slotY, (String)this.slotB, (DisposableEffectScope)arg
            );
         case 2:
            return CategoryViewAllScreenKt.onViewAllItemClick(
               (HomeViewModel)this.slotY, (String)this.slotN, (List)this.slotX, (MutableState)this.slotB, (MediaItem)arg
            );
         case 3:
            return ChannelLogoKt.onLogoLoadError(
               (String)this.slotN, (String)this.slotX, (MutableState)this.slotY, (MutableState)this.slotB, (AsyncImagePainter.State.Error)arg
            );
         case 4:
            return CollectionDetailsScreenKt.onCollectionItemClick(
               (CollectionDetailsViewModel)this.slotX, (ScreenScope)this.slotN, (Function2)this.slotY, (Context)this.slotB, (MediaItem)arg
            );
         case 5:
            return ContextMenuKt.onContextAction((StateRef)this.slotX, (StateRef)this.slotN, (StateRef)this.slotY, (StateRef)this.slotB, (ContextAction)arg);
         case 6: {
            // In case 6, slotX is the tracker, slotN the current day key, slotY the expected name
            // and slotB the key under which the set of seen day keys is stored.
            DayKeyTracker tracker = (DayKeyTracker)this.slotX;
            String dayKey = (String)this.slotN;
            String expected = (String)this.slotY;
            CounterKey seenKey = (CounterKey)this.slotB;
            MutableMultimap store = (MutableMultimap)arg;
            CounterKey lastKey = DayKeyTracker.lastDayKey;
            // A missing last-day entry is compared as the empty string, so a first call with a
            // non-empty dayKey takes the else branch.
            Object last = store.get(lastKey);
            // Same day as the last one recorded: the store is changed only when the tracker finds
            // an entry for dayKey and its name differs from expected.
            if (((String)(last != null ? last : "")).equals(dayKey)) {
               CounterKey current = tracker.lookup(store, dayKey);
               if (current != null && !current.name.equals(expected)) {
                  // Clearing the entry and rewriting the seen set happen under the tracker's lock,
                  // so callers locking the same tracker cannot interleave this read-copy-write of
                  // the set.
                  synchronized (tracker) {
                     tracker.clear(store, dayKey);
                     Object seen = store.get(seenKey);
                     // Copies the stored set, or starts from an empty one, and adds dayKey to the
                     // copy; the original stored set is not mutated, and the copy is written back.
                     HashSet updated = new HashSet((Collection)(seen != null ? seen : new HashSet()));
                     updated.add(dayKey);
                     store.set(seenKey, updated);
                  }
               }
            } else {
               // New day: bumps the counter, records dayKey as seen and makes it the last day.
               CounterKey countKey = DayKeyTracker.countKey;
               Object stored = store.get(countKey);
               // A missing count starts at 0.
               long count = (Long)(stored != null ? stored : 0L);
               // the counter is reset once it would reach 30
               long next = count + 1L == 30L ? tracker.reset(store) : count;
               Object seen = store.get(seenKey);
               HashSet updated = new HashSet((Collection)(seen != null ? seen : new HashSet()));
               updated.add(dayKey);
               store.set(seenKey, updated);
               store.set(countKey, next + 1L);
               // Recording lastKey makes a later call with the same dayKey take the same-day
               // branch.
               store.set(lastKey, dayKey);
            }
            return null;
         }
         case 7:
            return LiveTvEnhancementsKt.enhancementListItems(
               (List)this.slotX, (FocusRequester)this.slotN, (Function1)this.slotY, (StateRef)this.slotB, (LazyListScope)arg
            );
         case 8:
            return LiveTvGroupHomeKt.groupListItems(
               (List)this.slotX, (String)this.slotN, (Function1)this.slotY, (MutableState)this.slotB, (LazyListScope)arg
            );
         case 9:
            return MainActivityKt.onValueChanged(
               (String)this.slotN, (Map)this.slotX, (ValueStore)this.slotY, (MutableFloatState)this.slotB, (String)arg
            );
         case 10:
            return MobilePlayerPanelsKt.indexedPanelItems(
               (List)this.slotX, (Integer)this.slotN, (Function1)this.slotY, (StateRef)this.slotB, (LazyListScope)arg
            );
         case 11:
            return MobilePlayerPanelsKt.sourcePanelItems(
               (List)this.slotX, (StreamSource)this.slotN, (Function1)this.slotY, (StateRef)this.slotB, (LazyListScope)arg
            );
         case 12:
            return NetflixHomeKt.previewPlayerEffect(
               (ExoPlayer)this.slotX, (State)this.slotN, (State)this.slotY, (MutableState)this.slotB, (DisposableEffectScope)arg
            );
         case 13:
            return PlayerScreenKt.playerLifecycleEffect(
               (DeviceType)this.slotX, (Context)this.slotN, (ExoPlayer)this.slotY, (MutableState)this.slotB, (DisposableEffectScope)arg
            );
         case 14:
            return PlayerScreenKt.onAudioTrackSelected(
               (ExoPlayer)this.slotX, (MutableState)this.slotN, (MutableState)this.slotY, (MutableIntState)this.slotB, (AudioTrackInfo)arg
            );
         // Reached by kind 15 and by every other value outside 0 to 14, including negative ones.
         default:
            return SearchScreenKt.onSearchIndexChanged(
               (MutableLongState)this.slotX, (MutableState)this.slotN, (MutableState)this.slotY, (MutableIntState)this.slotB, (Integer)arg
            );
      }
   }
}
