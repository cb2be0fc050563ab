/*
 * Empty interface with an empty nested subtype, ChildHolder, that extends it.
 */
package unnamed

public interface NestedHolder {
    public interface ChildHolder : NestedHolder {
    }
}
