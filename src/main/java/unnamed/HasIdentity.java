/*
 * Exposes an observable label and an observable id for an object.
 */
package unnamed;

public interface HasIdentity {
   ObservableValue getLabel();

   ObservableValue getId();
}
