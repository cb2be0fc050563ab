/*
 * Interface adding no members to protobuf's MessageLiteOrBuilder.
 */
package unnamed;

public interface ProtoMarker extends androidx.datastore.preferences.protobuf.MessageLiteOrBuilder {
}
