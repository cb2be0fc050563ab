/*
 * Predicate whose subclasses decide whether a given ItemData matches.
 */
package unnamed;

public abstract class ItemMatcher {
   public abstract boolean matches(ItemData item);
}
