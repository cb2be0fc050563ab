/*
 * Plain-object ProtoField that carries a tag and always the DEFAULT int encoding, with
 * annotation-style equals, hashCode and toString.
 */
package unnamed;

public final class ProtobufTag implements ProtoField {
    public final byte tag;
    private final int fullTag;

    public ProtobufTag(int tag) {
        // The byte field is narrowed, so tags above 127 wrap there; the full value is kept separately.
        this.tag = (byte) tag;
        // tag() returns this full value, so tag 200 still reports 200 even though the byte field
        // holds -56.
        this.fullTag = tag;
    }

    @Override
    public final Class annotationType() {
        return ProtoField.class;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ProtoField) {
            ProtoField other = (ProtoField) obj;
            // Equal to a ProtoField of any class that has the same full tag and DEFAULT encoding;
            // the byte field plays no part.
            if (this.fullTag == other.tag() && ProtoIntEncoding.DEFAULT.equals(other.intEncoding())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Depends only on fullTag and DEFAULT's hash, so two instances with the same tag hash
        // alike.
        return (this.fullTag ^ 14552422) + (ProtoIntEncoding.DEFAULT.hashCode() ^ 2041407134);
    }

    @Override
    public final ProtoIntEncoding intEncoding() {
        return ProtoIntEncoding.DEFAULT;
    }

    @Override
    public final int tag() {
        return this.fullTag;
    }

    @Override
    public final String toString() {
        return "@com.google.firebase.encoders.proto.Protobuf(tag=" + this.fullTag + "intEncoding=" + ProtoIntEncoding.DEFAULT + ")";
    }
}
