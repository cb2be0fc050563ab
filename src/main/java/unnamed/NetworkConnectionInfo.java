/*
 * Value object pairing a network type with a mobile subtype. Either may be null, and equals,
 * hashCode and toString all treat null explicitly.
 */
package unnamed;

public final class NetworkConnectionInfo extends NetworkConnectionInfoBase {
    public final MobileSubtype mobileSubtype;
    public final NetworkType networkType;

    public NetworkConnectionInfo(NetworkType networkType, MobileSubtype mobileSubtype) {
        this.networkType = networkType;
        this.mobileSubtype = mobileSubtype;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!NetworkConnectionInfoBase.class.isInstance(obj)) {
            return false;
        }
        NetworkType networkType = this.networkType;
        // Compares network types, treating two nulls as equal. The cast assumes the other object
        // is this concrete class.
        if ((networkType == null ? ((NetworkConnectionInfo) ((NetworkConnectionInfoBase) obj)).networkType == null : networkType.equals(((NetworkConnectionInfo) ((NetworkConnectionInfoBase) obj)).networkType)) != true) {
            return false;
        }
        MobileSubtype ownSubtype = this.mobileSubtype;
        MobileSubtype mobileSubtype = ((NetworkConnectionInfo) ((NetworkConnectionInfoBase) obj)).mobileSubtype;
        // Two null subtypes are equal, and a null subtype never equals a non-null one.
        if (ownSubtype != null) {
            return ownSubtype.equals(mobileSubtype);
        }
        if(mobileSubtype == null) return true;
        return false;
    }

    @Override
    public final int hashCode() {
        NetworkType networkType = this.networkType;
        int iHashCode = networkType == null ? 0 : networkType.hashCode();
        MobileSubtype mobileSubtype = this.mobileSubtype;
        // With both fields null the result is 1000003 squared, 1000006000009, which wraps in int
        // arithmetic to -721379959. A null field contributes 0.
        return ((iHashCode ^ 1000003) * 1000003) ^ (mobileSubtype != null ? mobileSubtype.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "NetworkConnectionInfo{networkType=" + this.networkType + ", mobileSubtype=" + this.mobileSubtype + "}";
    }
}
