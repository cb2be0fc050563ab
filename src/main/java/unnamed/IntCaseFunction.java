/*
 * Binds one int and one object to a kind byte, so one Function1 type can forward to six different
 * targets. invoke switches on kind, casts objArg and the incoming argument, and passes intArg
 * unchanged as the target's int parameter. The two constructors store the same three values and
 * differ only in parameter order. This lets callers use either order.
 */
package unnamed;

import android.app.Activity;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.layout.LayoutCoordinates;
import androidx.compose.ui.layout.Placeable;

import com.zenvaria.tv.data.model.AutoplayLimits;
import com.zenvaria.tv.data.model.MediaType;
import com.zenvaria.tv.data.model.StreamSource;
import com.zenvaria.tv.data.repository.ContinueWatchingItem;
import com.zenvaria.tv.data.repository.TraktRepository;
import com.zenvaria.tv.ui.screens.details.AutoPlaySourcePlannerKt;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsFocusTracker;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.telegram.TelegramSettingsScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.ProgramCellKt;

import kotlin.jvm.functions.Function1;

public final class IntCaseFunction implements Function1 {
   public final byte kind;
   public final Object objArg;
   /**
    * Stored as a primitive, so unlike objArg it is never null when passed to a target.
    */
   public final int intArg;

   public IntCaseFunction(int intArg, Object objArg, byte kind) {
      this.kind = kind;
      this.intArg = intArg;
      this.objArg = objArg;
   }

   public IntCaseFunction(Object objArg, int intArg, byte kind) {
      this.kind = kind;
      this.objArg = objArg;
      this.intArg = intArg;
   }

   /**
    * Kinds 0 to 4 pick their targets. A wrong type for objArg or arg throws ClassCastException,
    * and the target's result is returned unchanged.
    */
   @Override
   public final Object invoke(Object arg) {
      Object result;
      switch (this.kind) {
         case 0:
            result = AutoPlaySourcePlannerKt.withinLimits(this.intArg, (AutoplayLimits)this.objArg, (StreamSource)arg);
            break;
         case 1:
            result = PlayerScreenKt.activityEffect((Activity)this.objArg, this.intArg, (DisposableEffectScope)arg);
            break;
         case 2:
            result = ProgramCellKt.placeAt((Placeable)this.objArg, this.intArg, (Placeable.PlacementScope)arg);
            break;
         case 3:
            result = SettingsScreenKt.trackItemPosition((SettingsFocusTracker)this.objArg, this.intArg, (LayoutCoordinates)arg);
            break;
         case 4:
            result = TelegramSettingsScreenKt.onInputChanged(this.intArg, (MutableState)this.objArg, (String)arg);
            break;
         // Reached by kind 5 and by any other value outside 0 to 4.
         default:
            result = TraktRepository.matchesContinueWatching(this.intArg, (MediaType)this.objArg, (ContinueWatchingItem)arg);
      }

      return result;
   }
}
