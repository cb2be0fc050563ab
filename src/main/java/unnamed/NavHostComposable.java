/*
 * Restart lambda for a NavHost call. It stores every argument of that call plus three Compose flag
 * words, and each invoke calls NavHost again with the given Composer. The incoming changed int is
 * read and then dropped; the stored flags are passed through updateChangedFlags instead.
 */
package unnamed;

import androidx.navigation.NavHostController;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.navigation.compose.NavHostKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// Recomposition lambda that calls NavHost again with the captured arguments.
public final class NavHostComposable extends Lambda implements Function2 {

   public final NavHostController navController;
   public final String route;
   public final Modifier modifier;
   public final Alignment alignment;
   public final String startDestination;
   public final Function1 enterTransition;
   public final Function1 exitTransition;
   public final Function1 popEnterTransition;
   public final Function1 popExitTransition;
   public final Function1 sizeTransform;
   public final Function1 builder;
   /**
    * Changed-flag words recorded for the first and second parameter groups of the original call.
    */
   public final int updateFlags;
   public final int updateFlags2;
   /**
    * Defaults bitmask, passed to NavHost as it is.
    */
   public final int defaultFlags;


   public NavHostComposable(NavHostController navController, String route, Modifier modifier, Alignment alignment, String startDestination, Function1 enterTransition, Function1 exitTransition, Function1 popEnterTransition, Function1 popExitTransition, Function1 sizeTransform, Function1 builder, int updateFlags, int updateFlags2, int defaultFlags) {
      // Arity 2 matches the two invoke arguments: the composer and the changed int.
      super(2);
      this.navController = navController;
      this.route = route;
      this.modifier = modifier;
      this.alignment = alignment;
      this.startDestination = startDestination;
      this.enterTransition = enterTransition;
      this.exitTransition = exitTransition;
      this.popEnterTransition = popEnterTransition;
      this.popExitTransition = popExitTransition;
      this.sizeTransform = sizeTransform;
      this.builder = builder;
      this.updateFlags = updateFlags;
      this.updateFlags2 = updateFlags2;
      this.defaultFlags = defaultFlags;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      ((Number)changedArg).intValue();
      Composer composer = (Composer)composerArg;
      // OR-ing with 1 sets the lowest bit of the first flag word before updateChangedFlags; the
      // second word gets no such bit.
      int changedFlags = RecomposeScopeImplKt.updateChangedFlags(this.updateFlags | 1);
      int changedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.updateFlags2);
      int defaults = this.defaultFlags;
      NavHostKt.NavHost(this.navController, this.route, this.modifier, this.alignment, this.startDestination, this.enterTransition, this.exitTransition, this.popEnterTransition, this.popExitTransition, this.sizeTransform, this.builder, composer, changedFlags, changedFlags2, defaults);
      // Returns Unit because Function2 has to return an Object.
      return Unit.INSTANCE;
   }
}
