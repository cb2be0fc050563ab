/*
 * Keeps a selected index and a size as Compose snapshot int state, which composables reading them
 * observe, plus a ProgressTracker seeded with the starting index. The kind byte picks the
 * tracker's two bounds. setIndex accepts only a non-negative index and then updates the index, the
 * tracker and the size together.
 */
package unnamed;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.SnapshotIntStateKt;

public final class SelectionIndexState {
   public boolean dirty;
   public Object cachedValue;
   public final MutableIntState indexState;
   public final MutableIntState sizeState;
   public final ProgressTracker progressTracker;
   public final byte kind;

   public SelectionIndexState(byte kind, int index, int size) {
      this.kind=kind;
      MutableIntState indexState = SnapshotIntStateKt.mutableIntStateOf(index);
      this.indexState = indexState;
      MutableIntState sizeState = SnapshotIntStateKt.mutableIntStateOf(size);
      this.sizeState = sizeState;
      int trackerEndProgress;
      int trackerStartProgress;
      // Kind 1 gives bounds 30 and 100; any other kind, 0 included, gives 90 and 200.
      if (kind != 1) {
         trackerStartProgress=90;
         trackerEndProgress=200;
      } else {
         trackerStartProgress=30;
         trackerEndProgress=100;
      }

      ProgressTracker progressTracker = new ProgressTracker(index, trackerStartProgress, trackerEndProgress);
      this.progressTracker = progressTracker;
   }

   public final void setIndex(int index, int size) {
      switch (kind) {
         case 0:
            // A negative index updates nothing: setIndex(-1, 5) logs an error naming -1 and leaves
            // the size at its old value as well.
            if(index >=0) {
               this.indexState.setIntValue(index);
               this.progressTracker.update(index);
               this.sizeState.setIntValue(size);
            }else{
               Logger.error(Strings.concat("Index should be non-negative (", index, ')'));
            }
            break;
         default:
            if(index >=0) {
               this.indexState.setIntValue(index);
               this.progressTracker.update(index);
               this.sizeState.setIntValue(size);
            }else{
               Logger.error(Strings.concat("Index should be non-negative (", index, ')'));
            }
            break;
      }
   }
}
