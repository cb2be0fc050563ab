/*
 * Extends MessageLiteOrBuilder with no added members, giving it a distinct subtype.
 */
package unnamed;

import androidx.datastore.preferences.protobuf.MessageLiteOrBuilder;

public interface ProtoMessageMarker extends MessageLiteOrBuilder {
}
