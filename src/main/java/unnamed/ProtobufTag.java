package unnamed;

/**
 * Runtime instance of the ProtoField annotation, with the encoding always DEFAULT.
 */
public final class ProtobufTag implements ProtoField {
    public final byte tag;

    public ProtobufTag(int tag) {
        // Narrowed to a byte, so tags above 127 wrap: 200 is stored and returned as -56.
        this.tag = (byte) tag;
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
        // Matches any ProtoField, real annotations included, that has the same tag and DEFAULT
        // encoding.
        if (obj instanceof ProtoField) {
            ProtoField other = (ProtoField) obj;
            if (this.tag == other.tag() && ProtoIntEncoding.DEFAULT.equals(other.intEncoding())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The encoding term is constant, so only the tag varies the hash.
        return (this.tag ^ 14552422) + (ProtoIntEncoding.DEFAULT.hashCode() ^ 2041407134);
    }

    @Override
    public final ProtoIntEncoding intEncoding() {
        return ProtoIntEncoding.DEFAULT;
    }

    @Override
    public final int tag() {
        return this.tag;
    }

    @Override
    public final String toString() {
        return "@com.google.firebase.encoders.proto.Protobuf(tag=" + ((int) this.tag) + "intEncoding=" + ProtoIntEncoding.DEFAULT + ")";
    }
}
