/*
 * Empty marker interface annotated @Marked that holds a nested @Marked marker interface.
 */
package unnamed;

@Marked
public interface MarkerContainer {
    @Marked
    interface Marker {
    }
}
