/*
 * Packs the arguments of one of two composable calls into a Function2 so they can run later with a
 * Composer and an Integer of changed flags. The constructor used fixes classId. The CommunityAddon
 * constructor sets 0, and invoke then forwards to CommunityAddonsBrowserKt.addonItemContent. The
 * text constructor sets 1, and invoke then forwards to ContextMenuKt.contextMenuContent. Both
 * share the same fields, so isAdultDisabled and onClick hold values of different types per id and
 * are cast back in invoke.
 */
package unnamed;

import androidx.compose.runtime.Composer;

import com.zenvaria.tv.data.model.CommunityAddon;
import com.zenvaria.tv.ui.components.ContextMenuKt;
import com.zenvaria.tv.ui.screens.settings.CommunityAddonsBrowserKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class AddonMenuLambda implements Function2 {
   // Selects which captured composable body invoke runs.
   public final byte classId;
   /**
    * Holds the CommunityAddon when classId is 0 and the String text when classId is 1; invoke
    * casts it to match.
    */
   public final Object isAdultDisabled;
   public final String label;
   public final boolean active;
   public final boolean isAdultLockedVisible;
   public final NoArgAction isDubbEnabled;
   public final NoArgAction isSelected;
   /**
    * For classId 0 this is the Function1 given to the constructor, and for classId 1 it is the
    * click action; invoke casts it back to the type its target expects.
    */
   public final StateCallback onClick;
   public final NoArgAction onDismissRequest;
   /**
    * Forwarded unchanged as the int argument of whichever target invoke calls.
    */
   public final int updateTransition;

   public AddonMenuLambda(CommunityAddon addon, String label, boolean active, boolean visible, NoArgAction first, NoArgAction second, Function1 function, NoArgAction dismiss, int changed) {
      this.classId = 0;
      this.isAdultDisabled = addon;
      this.label = label;
      this.active = active;
      this.isAdultLockedVisible = visible;
      this.isDubbEnabled = first;
      this.isSelected = second;
      this.onClick = (StateCallback) function;
      this.onDismissRequest = dismiss;
      this.updateTransition = changed;
   }

   @Override
   public final Object invoke(Object composer, Object changedFlags) {
      switch (this.classId) {
         case 0:
            return CommunityAddonsBrowserKt.addonItemContent(
               (CommunityAddon)this.isAdultDisabled,
               this.label,
               this.active,
               this.isAdultLockedVisible,
               this.isDubbEnabled,
               this.isSelected,
               (Function1)this.onClick,
               this.onDismissRequest,
               this.updateTransition,
               (Composer)composer,
               (Integer)changedFlags
            );
         // Covers classId 1, the only value besides 0 that either constructor sets.
         default:
            return ContextMenuKt.contextMenuContent(
               this.active,
               this.label,
               (String)this.isAdultDisabled,
               this.isAdultLockedVisible,
               this.isDubbEnabled,
               this.isSelected,
               this.onDismissRequest,
               (NoArgAction)this.onClick,
               this.updateTransition,
               (Composer)composer,
               (Integer)changedFlags
            );
      }
   }

   public AddonMenuLambda(boolean active, String label, String text, boolean visible, NoArgAction first, NoArgAction second, NoArgAction dismiss, NoArgAction click, int changed) {
      this.classId = 1;
      this.active = active;
      this.label = label;
      this.isAdultDisabled = text;
      this.isAdultLockedVisible = visible;
      this.isDubbEnabled = first;
      this.isSelected = second;
      this.onDismissRequest = dismiss;
      this.onClick = click;
      this.updateTransition = changed;
   }
}
