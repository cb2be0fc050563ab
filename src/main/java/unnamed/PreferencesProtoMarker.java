package unnamed;

/**
 * Marker interface that joins the preferences protobuf MessageLiteOrBuilder type and adds nothing.
 */
public interface PreferencesProtoMarker
    extends androidx.datastore.preferences.protobuf.MessageLiteOrBuilder {
}
