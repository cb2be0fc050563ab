/*
 * A RandomAccess List that adds three methods, one of which returns another such list for an int.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public interface RandomAccessTrackList extends List, RandomAccess {

   boolean zza();

   void zzb();

   RandomAccessTrackList zzf(int index);
}
