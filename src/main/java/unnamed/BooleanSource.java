/*
 * Marker interface that fixes ValueSource's type parameter to Boolean and adds no members.
 */
package unnamed;

public interface BooleanSource extends ValueSource<Boolean> {
}
