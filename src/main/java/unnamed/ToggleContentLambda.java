/*
 * A two-argument Compose lambda that calls a tv-material3 Checkbox (variant 0) or RadioButton (any
 * other variant) again, using the arguments captured at construction. The composer comes in as the
 * first argument. The stored changed flags, with bit 1 set and passed through updateChangedFlags,
 * replace the second argument. It always returns UnitResult.VALUE.
 */
package unnamed;

import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.tv.material3.CheckboxColors;
import androidx.tv.material3.CheckboxKt;
import androidx.tv.material3.RadioButtonColors;
import androidx.tv.material3.RadioButtonKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ToggleContentLambda extends ArityLambda implements Function2 {
   public final boolean checked;
   public final boolean enabled;
   public final byte variant;
   /**
    * Cast to Function1 for the checkbox and to NoArgAction for the radio button, so it must match
    * the variant or invoke throws ClassCastException.
    */
   public final StateCallback onValueChange;
   public final Modifier modifier;
   /**
    * Kept as Object because it is cast to CheckboxColors or RadioButtonColors depending on the
    * variant.
    */
   public final Object colors;
   public final MutableInteractionSource interactionSource;
   public final int changedFlags;
   public final int otherFlags;


   public ToggleContentLambda(boolean checked, StateCallback onCheckedChange, Modifier modifier, boolean enabled, Object colors, MutableInteractionSource interactionSource, int changedFlags, int otherFlags, byte variant) {
      super(2);
      this.variant = variant;
      this.checked = checked;
      this.onValueChange = onCheckedChange;
      this.modifier = modifier;
      this.enabled = enabled;
      this.colors = colors;
      this.interactionSource = interactionSource;
      this.changedFlags = changedFlags;
      this.otherFlags = otherFlags;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      byte variant = this.variant;
      UnitResult result = UnitResult.VALUE;
      int flags = this.changedFlags;
      Object colors = this.colors;
      StateCallback callback = this.onValueChange;
      switch(variant)
      {
         case 0:
         {
            // The incoming changed value is unboxed but otherwise unused; the captured
            // changedFlags are used instead.
            Composer checkboxComposer = (Composer)composer;
            ((Number)changed).intValue();
            boolean checked = this.checked;
            Function1 onCheckedChange = (Function1)callback;
            Modifier modifier = this.modifier;
            boolean enabled = this.enabled;
            CheckboxColors checkboxColors = (CheckboxColors)colors;
            MutableInteractionSource source = this.interactionSource;
            // Setting bit 1 before updateChangedFlags is the form Compose expects when a
            // composable is called again from stored arguments.
            int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
            // Passed through unchanged as the default-parameter mask.
            int defaultFlags = this.otherFlags;
            CheckboxKt.Checkbox(checked, onCheckedChange, modifier, enabled, checkboxColors, source, checkboxComposer, updatedFlags, defaultFlags);
            break;
         }
         default:
         {
            Composer radioComposer = (Composer)composer;
            ((Number)changed).intValue();
            // The radio button reuses checked as its selected state.
            boolean selected = this.checked;
            NoArgAction onClick = (NoArgAction)callback;
            Modifier modifier = this.modifier;
            boolean enabled = this.enabled;
            RadioButtonColors radioColors = (RadioButtonColors)colors;
            MutableInteractionSource source = this.interactionSource;
            int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
            int defaultFlags = this.otherFlags;
            RadioButtonKt.RadioButton(selected, onClick, modifier, enabled, radioColors, source, radioComposer, updatedFlags, defaultFlags);
         }
      }

      return result;
   }
}
