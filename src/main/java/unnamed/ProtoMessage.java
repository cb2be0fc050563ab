/*
 * Message class with two repeated fields, two booleans and a version int whose presence is tracked
 * by a bit. A shared default instance is created and registered with ky7 when the class loads. v
 * answers the runtime by kind with a marker byte, schema data, a new instance, an object built on
 * the default instance, the default instance itself, or a lazily created parser.
 */
package unnamed;

import java.util.List;

public final class ProtoMessage extends ky7 implements tz7 {
    private static final ProtoMessage DEFAULT_INSTANCE;
    private static volatile yz7 PARSER;
    private int bitField0_;
    private bz7 entries_;
    private boolean firstFlag_;
    private boolean secondFlag_;
    private bz7 items_;
    private int version_;

    static {
        ProtoMessage protoMessage = new ProtoMessage();
        DEFAULT_INSTANCE = protoMessage;
        ky7.r(ProtoMessage.class, protoMessage);
    }

    public ProtoMessage() {
        // Both repeated fields start out holding the same list object, which setItem and setEntry
        // replace before their first write.
        bz7 protoList = b08.B;
        this.items_ = protoList;
        this.entries_ = protoList;
    }

    public final void setItem(int i, ug8 item) {
        bz7 protoList = this.items_;
        // When zza reports false, the list is first replaced by the result of zzg with twice the
        // current size (size + size; 4 elements gives 8), and only then is set called. The index
        // must still be below the size.
        if (!protoList.zza()) {
            bz7 protoList2 = this.items_;
            int size = protoList2.size();
            this.items_ = protoList2.zzg(size + size);
        }
        this.items_.set(i, item);
    }

    public final ug8 getItem(int i) {
        return (ug8) this.items_.get(i);
    }

    public final List getItemsList() {
        return this.items_;
    }

    public final int getItemsCount() {
        return this.items_.size();
    }

    public final bz7 getEntriesList() {
        return this.entries_;
    }

    public final int getEntriesCount() {
        return this.entries_.size();
    }

    public final gg8 getEntry(int i) {
        return (gg8) this.entries_.get(i);
    }

    public final void setEntry(int i, gg8 entry) {
        bz7 protoList = this.entries_;
        if (!protoList.zza()) {
            bz7 protoList2 = this.entries_;
            int size = protoList2.size();
            this.entries_ = protoList2.zzg(size + size);
        }
        this.entries_.set(i, entry);
    }

    // Dispatches on the runtime's method kind
    @Override
    public final Object v(int i) {
        // The kind is 1-based. 1 returns byte 1, 3 returns schema data, 4 a new message, 5 a cg8
        // on the default instance, 6 the default instance and 7 the parser. Kind 2 and any other
        // value reach throw null, which raises a NullPointerException.
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 != 3) {
                    if (i2 != 4) {
                        if (i2 != 5) {
                            if (i2 != 6) {
                                throw null;
                            }
                            // Double-checked creation: PARSER is volatile, and re-reading it
                            // inside the class lock means only one parser is created and published
                            // even under concurrent calls.
                            yz7 protoParser = PARSER;
                            if (protoParser == null) {
                                synchronized (ProtoMessage.class) {
                                    protoParser = PARSER;
                                    if (protoParser == null) {
                                        protoParser = new jy7(DEFAULT_INSTANCE);
                                        PARSER = protoParser;
                                    }
                                }
                            }
                            return protoParser;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    return new cg8(DEFAULT_INSTANCE);
                }
                return new ProtoMessage();
            }
            return new c08(DEFAULT_INSTANCE, "", new Object[]{"", "", "", ug8.class, "", gg8.class, "", ""});
        }
        return (byte) 1;
    }

    public final boolean hasVersion() {
        // Presence of version is bit 0 of bitField0_, kept separately from the value getVersion
        // returns.
        return (this.bitField0_ & 1) != 0;
    }

    public final int getVersion() {
        return this.version_;
    }
}
