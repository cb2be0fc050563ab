/*
 * A zero-argument function that, when invoked, hands the held callback and media item to one of
 * two search-screen functions. The kind byte set at construction picks which one, and the function
 * returns that call's result.
 */
package unnamed;

import com.zenvaria.tv.data.model.MediaItem;
import com.zenvaria.tv.ui.screens.search.SearchScreenKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class MediaItemAction implements Function0 {
   public final byte kind;
   public final Function1 callback;
   public final MediaItem item;

   public MediaItemAction(Function1 callback, MediaItem item, byte kind) {
      this.kind = kind;
      this.callback = callback;
      this.item = item;
   }

   @Override
   public final Object invoke() {
      // Kind 0 selects the item. Every other value, not only 1, goes to showMediaItem.
      switch(this.kind) {
         case 0:
            return SearchScreenKt.selectMediaItem(this.callback, this.item);
         default:
            return SearchScreenKt.showMediaItem(this.callback, this.item);
      }
   }
}
