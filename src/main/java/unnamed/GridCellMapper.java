/*
 * A one-argument function that returns the row or the column, chosen by useRow, of the Cell at the
 * given index in items.
 */
package unnamed;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class GridCellMapper extends ArityLambda implements Function1 {
   public final boolean useRow;
   public final List items;

   public GridCellMapper(boolean useRow, List items) {
      super(1);
      this.useRow = useRow;
      this.items = items;
   }

   @Override
   public final Object invoke(Object index) {
      // The argument must be a Number; an index outside the list makes List.get throw.
      int position = ((Number)index).intValue();
      boolean useRow = this.useRow;
      Cell cell = (Cell)this.items.get(position);
      return useRow ? cell.getRow() : cell.getColumn();
   }
}
