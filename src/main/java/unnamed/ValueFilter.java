/*
 * Guava Predicate subtype that declares no methods of its own.
 */
package unnamed;

public interface ValueFilter extends com.google.common.base.Predicate {
}
