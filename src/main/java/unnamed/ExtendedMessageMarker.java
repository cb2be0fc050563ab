/*
 * Marker interface that extends MessageMarker and adds no members.
 */
package unnamed;

public interface ExtendedMessageMarker
    extends MessageMarker {
}
