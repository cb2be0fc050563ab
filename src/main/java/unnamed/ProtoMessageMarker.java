package unnamed;

import androidx.datastore.preferences.protobuf.d0;

/**
 * Declares no members of its own; everything comes from d0.
 */
public interface ProtoMessageMarker extends d0 {
}
