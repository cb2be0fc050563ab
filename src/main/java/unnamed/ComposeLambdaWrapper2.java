/*
 * Stands in for nine different one-argument lambdas behind a single Function1, chosen by classId.
 * Each constructor captures five values into the shared fields target, isAdultDisabled,
 * isAdultLockedVisible, isDubbEnabled and extra. invoke casts them back and forwards them, with
 * the argument, to the matching screen function. The fields mean different things per id, so each
 * must be read with the cast its case uses; a wrong combination fails with ClassCastException
 * inside invoke. Ids 1 to 5 and 7 have their own constructors; id 0, id 6 and any other value come
 * only from the six-argument constructor.
 */
package unnamed;

import android.view.View;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.foundation.text.KeyboardActionScope;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.focus.FocusState;

import com.zenvaria.tv.data.model.CommunityAddon;
import com.zenvaria.tv.data.model.EpisodeIdentity;
import com.zenvaria.tv.ui.components.TrailerPlaybackLifecycle;
import com.zenvaria.tv.ui.components.YouTubeTrailerModalKt;
import com.zenvaria.tv.ui.screens.collections.CollectionDetailsScreenKt;
import com.zenvaria.tv.ui.screens.details.DetailsScreenKt;
import com.zenvaria.tv.ui.screens.profile.PinEntryDialogKt;
import com.zenvaria.tv.ui.screens.settings.CommunityAddonsBrowserKt;
import com.zenvaria.tv.ui.screens.settings.SettingsInputFocusKt;
import com.zenvaria.tv.ui.screens.settings.telegram.TelegramSettingsScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.SearchOverlayKt;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

public final class ComposeLambdaWrapper2 implements Function1 {
   // Selects which captured lambda body invoke runs.
   public final byte classId;
   /**
    * Holds a CoroutineScope for id 0, a Function1 for ids 1, 6 and 7, a List for id 2, a
    * MutableState for id 3, a FocusRequester for id 4, a View for id 5 and a String in the default
    * case.
    */
   public final Object target;
   /**
    * The one boolean every constructor captures; each target function receives it unchanged.
    */
   public final boolean isAdultDisabled;
   public final Object isAdultLockedVisible;
   public final Object isDubbEnabled;
   public final Object extra;

   /**
    * Id 4: search results content built into the LazyListScope argument. The MutableState sits in
    * isAdultLockedVisible and the second FocusRequester in extra.
    */
   public ComposeLambdaWrapper2(MutableState state, FocusRequester requester, Function1 function, boolean flag, FocusRequester otherRequester) {
      this.classId = 4;
      this.isAdultLockedVisible = state;
      this.target = requester;
      this.isDubbEnabled = function;
      this.isAdultDisabled = flag;
      this.extra = otherRequester;
   }

   /**
    * Id 2: episode list content built into a LazyListScope, with the map in isAdultLockedVisible
    * and the EpisodeIdentity in isDubbEnabled.
    */
   public ComposeLambdaWrapper2(List list, Map map, EpisodeIdentity identity, boolean flag, Function1 function) {
      this.classId = 2;
      this.target = list;
      this.isAdultLockedVisible = map;
      this.isDubbEnabled = identity;
      this.isAdultDisabled = flag;
      this.extra = function;
   }

   /**
    * Id 7: handles a player state change; here the lifecycle goes into extra and the callback into
    * target.
    */
   public ComposeLambdaWrapper2(Function1 function, TrailerPlaybackLifecycle lifecycle, boolean flag, MutableState state, MutableState otherState) {
      this.classId = 7;
      this.target = function;
      this.extra = lifecycle;
      this.isAdultDisabled = flag;
      this.isAdultLockedVisible = state;
      this.isDubbEnabled = otherState;
   }

   /**
    * Id 5: a disposable effect body for the given View; the FocusRequester is kept in
    * isAdultLockedVisible.
    */
   public ComposeLambdaWrapper2(View view, boolean flag, FocusRequester requester, State state, State otherState) {
      this.classId = 5;
      this.target = view;
      this.isAdultDisabled = flag;
      this.isAdultLockedVisible = requester;
      this.isDubbEnabled = state;
      this.extra = otherState;
   }

   /**
    * Id 3: a PIN text change; all four MutableStates are passed on, the third in target and the
    * fourth in extra.
    */
   public ComposeLambdaWrapper2(boolean flag, MutableState state, MutableState secondState, MutableState thirdState, MutableState fourthState) {
      this.classId = 3;
      this.isAdultDisabled = flag;
      this.isAdultLockedVisible = state;
      this.isDubbEnabled = secondState;
      this.target = thirdState;
      this.extra = fourthState;
   }

   /**
    * Id 1: an addon text change; the CommunityAddon is kept in extra and the callback in target.
    */
   public ComposeLambdaWrapper2(boolean flag, Function1 function, CommunityAddon addon, MutableState state, MutableState otherState) {
      this.classId = 1;
      this.isAdultDisabled = flag;
      this.target = function;
      this.extra = addon;
      this.isAdultLockedVisible = state;
      this.isDubbEnabled = otherState;
   }

   /**
    * Takes classId from the caller. It is used for id 0 (focus change, target a CoroutineScope,
    * extra a FocusTarget), for id 6 (keyboard action, target a Function1, extra a MutableState)
    * and for any other id (player view update, target a String, extra a MutableState).
    */
   public ComposeLambdaWrapper2(boolean flag, Object target, MutableState state, MutableState otherState, Object extra, byte classId) {
      this.classId = classId;
      this.isAdultDisabled = flag;
      this.target = target;
      this.isAdultLockedVisible = state;
      this.isDubbEnabled = otherState;
      this.extra = extra;
   }

   @Override
   public final Object invoke(Object argument) {
      switch (this.classId) {
         case 0:
            // Expects a FocusState argument; both MutableStates come from the six-argument
            // constructor and extra must be a FocusTarget.
            return CollectionDetailsScreenKt.onCollectionFocusChanged(
               this.isAdultDisabled,
               (CoroutineScope)this.target,
               (MutableState)this.isAdultLockedVisible,
               (MutableState)this.isDubbEnabled,
               (FocusTarget)this.extra,
               (FocusState)argument
            );
         case 1:
            return CommunityAddonsBrowserKt.onAddonValueChanged(
               this.isAdultDisabled,
               (Function1)this.target,
               (CommunityAddon)this.extra,
               (MutableState)this.isAdultLockedVisible,
               (MutableState)this.isDubbEnabled,
               (String)argument
            );
         case 2:
            return DetailsScreenKt.episodeListContent(
               (List)this.target,
               (Map)this.isAdultLockedVisible,
               (EpisodeIdentity)this.isDubbEnabled,
               this.isAdultDisabled,
               (Function1)this.extra,
               (LazyListScope)argument
            );
         case 3:
            return PinEntryDialogKt.onPinValueChanged(
               this.isAdultDisabled,
               (MutableState)this.isAdultLockedVisible,
               (MutableState)this.isDubbEnabled,
               (MutableState)this.target,
               (MutableState)this.extra,
               (String)argument
            );
         case 4:
            return SearchOverlayKt.searchResultsContent(
               (MutableState)this.isAdultLockedVisible,
               (FocusRequester)this.target,
               (Function1)this.isDubbEnabled,
               this.isAdultDisabled,
               (FocusRequester)this.extra,
               (LazyListScope)argument
            );
         case 5:
            return SettingsInputFocusKt.inputFocusEffect(
               (View)this.target,
               this.isAdultDisabled,
               (FocusRequester)this.isAdultLockedVisible,
               (State)this.isDubbEnabled,
               (State)this.extra,
               (DisposableEffectScope)argument
            );
         // Expects a KeyboardActionScope argument, with target read as a Function1 and the other
         // three fields as MutableStates.
         case 6:
            return TelegramSettingsScreenKt.onKeyboardAction(
               this.isAdultDisabled,
               (Function1)this.target,
               (MutableState)this.isAdultLockedVisible,
               (MutableState)this.isDubbEnabled,
               (MutableState)this.extra,
               (KeyboardActionScope)argument
            );
         case 7:
            return YouTubeTrailerModalKt.onPlayerStateChanged(
               (Function1)this.target,
               (TrailerPlaybackLifecycle)this.extra,
               this.isAdultDisabled,
               (MutableState)this.isAdultLockedVisible,
               (MutableState)this.isDubbEnabled,
               (PlayerConstants.PlayerState)argument
            );
         // Reached for every classId outside 0 to 7, which only the six-argument constructor can
         // produce; target must then be a String and the argument a YouTubePlayerView.
         default:
            return YouTubeTrailerModalKt.updatePlayerView(
               this.isAdultDisabled,
               (String)this.target,
               (MutableState)this.isAdultLockedVisible,
               (MutableState)this.isDubbEnabled,
               (MutableState)this.extra,
               (YouTubePlayerView)argument
            );
      }
   }
}
