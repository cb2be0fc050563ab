/*
 * Two-argument function object that routes a composable slot call to one of six row or chip
 * renderers chosen by kind. Each renderer receives the captured label, selected, enabled, action
 * and flags, followed by the Composer and an int taken from the second argument.
 */
package unnamed;

import androidx.compose.runtime.Composer;

import com.zenvaria.tv.ui.components.IptvPlaylistModalKt;
import com.zenvaria.tv.ui.components.StreamSelectorKt;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;

import kotlin.jvm.functions.Function2;

public final class ComposeSlotAdapter implements Function2<Object, Object, Object> {
   /**
    * Values 0 to 4 select named renderers; any other value, including 5, uses streamToggleRow.
    */
   public final byte kind;
   public final String label;
   public final boolean selected;
   public final boolean enabled;
   public final NoArgAction action;
   /**
    * Passed through unchanged to the renderer, ahead of the Composer.
    */
   public final int flags;

   public ComposeSlotAdapter(String label, boolean selected, boolean enabled,
                                    NoArgAction action, int flags, byte kind) {
      this.kind = kind;
      this.label = label;
      this.selected = selected;
      this.enabled = enabled;
      this.action = action;
      this.flags = flags;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      switch (this.kind) {
         // p1 must be a Composer and p2 an Integer, since p2 is unboxed with intValue before the
         // call.
         case (byte) 0: return IptvPlaylistModalKt.playlistOptionRow(this.label, this.selected, this.enabled, this.action, this.flags, (Composer) p1, ((Integer) p2).intValue());
         case (byte) 1: return IptvPlaylistModalKt.playlistToggleRow(this.label, this.selected, this.enabled, this.action, this.flags, (Composer) p1, ((Integer) p2).intValue());
         case (byte) 2: return PlayerScreenKt.drawSubtitleMenuItem(this.label, this.selected, this.enabled, this.action, this.flags, (Composer) p1, ((Integer) p2).intValue());
         case (byte) 3: return StreamSelectorKt.streamOptionRow(this.label, this.selected, this.enabled, this.action, this.flags, (Composer) p1, ((Integer) p2).intValue());
         case (byte) 4: return StreamSelectorKt.streamFilterChip(this.label, this.selected, this.enabled, this.action, this.flags, (Composer) p1, ((Integer) p2).intValue());
         default: return StreamSelectorKt.streamToggleRow(this.label, this.selected, this.enabled, this.action, this.flags, (Composer) p1, ((Integer) p2).intValue());
      }
   }
}
