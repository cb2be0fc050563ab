/*
 * Final subclass handing the given list straight to the ListBackedBase constructor.
 */
package unnamed;

import java.util.List;

public final class ListBackedCollection extends ListBackedBase {
  @SuppressWarnings("unchecked")
  public ListBackedCollection(List list) {
    super(list);
  }
}
