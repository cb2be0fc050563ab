/*
 * Holds the defaults object, label, two color longs and the Compose flag words of one
 * TrailingBadge call, and invoke repeats that call on the given Composer.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.tv.material3.NavigationDrawerItemDefaults;

import kotlin.jvm.functions.Function2;

// Recomposition lambda that calls TrailingBadge again with the captured arguments.
public final class TrailingBadgeComposable extends ArityLambda implements Function2 {

   public final NavigationDrawerItemDefaults defaults;
   public final String label;
   /**
    * Both colors are kept as raw long values and passed unchanged to TrailingBadge_RIQooxk.
    */
   public final long badgeColor;
   public final long contentColor;
   public final int changedFlags;
   public final int defaultFlags;


   public TrailingBadgeComposable(NavigationDrawerItemDefaults defaults, String label, long badgeColor, long contentColor, int changedFlags, int defaultFlags) {
      super(2);
      this.defaults = defaults;
      this.label = label;
      this.badgeColor = badgeColor;
      this.contentColor = contentColor;
      this.changedFlags = changedFlags;
      this.defaultFlags = defaultFlags;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      ((Number)changedArg).intValue();
      Composer composer = (Composer)composerArg;
      // The lowest bit is set before updateChangedFlags, the same step NavHostComposable applies
      // to its first flag word.
      int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
      int defaults = this.defaultFlags;
      this.defaults.TrailingBadge_RIQooxk(this.label, this.badgeColor, this.contentColor, composer, updatedFlags, defaults);
      return UnitValue.INSTANCE;
   }
}
