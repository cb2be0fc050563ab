/*
 * Holds an immutable list of flag entries and parses it from a FlagReader. parse reads a count,
 * then for each flag a long header: its upper bits hold a name code relative to the previous named
 * flag, and its low bits hold the value type. Each type decides which payload follows. Any
 * malformed input is logged and makes parse return null rather than throw, so callers must check
 * for null; IOException from the reader still propagates. equals and hashCode delegate to the
 * list.
 */
package unnamed;

import java.io.IOException;

public final class FlagList {
    /**
     * Shared instance that wraps the library's empty list.
     */
    public static final FlagList EMPTY;
    public final com.google.common.collect.c0 flags;

    static {
        int i = com.google.common.collect.n.C;
        EMPTY = new FlagList(com.google.common.collect.c0.E);
    }

    public FlagList(com.google.common.collect.c0 flags) {
        this.flags = flags;
    }

    public static FlagList parse(FlagReader reader) throws IOException {
        int flagCount = reader.readInt();
        // A negative count is logged and yields null; a count of 0 yields a list with no entries.
        if (flagCount < 0) {
            FlagLogger.logError("Negative number of flags");
            return null;
        }

        int i = com.google.common.collect.n.C;
        ListBuilder flagsBuilder = new ListBuilder(4);
        String str = null;
        // Base for delta-decoding name codes. It changes only when an entry carries a non-zero
        // code, so string-named flags do not reset it.
        long lastFlagIntValue = 0;

        for (int i2 = 0; i2 < flagCount; i2++) {
            long flagHeader = reader.readLong();
            int flagTypeId = (int)flagHeader;
            // A raw code of 0 means the flag's name follows as a string. Otherwise the code is a
            // delta from the previous code: raw 5 then raw 3 give codes 5 and 8.
            long rawNameCode = flagHeader >>> 3;
            long absoluteNameCode = 0;
            
            // Reset every iteration so a string name read for one flag never carries over to the
            // next.
            str = null;

            if (rawNameCode == 0) {
                str = reader.readString();
            } else if (rawNameCode + lastFlagIntValue > 2305843009213693951L) {
                String stringConcat = "Flag name larger than max size";
                FlagLogger.logError(stringConcat);
                return null;
            } else {
                absoluteNameCode = rawNameCode + lastFlagIntValue;
            }

            // The low three bits of the header carry the value type
            int flagType = flagTypeId & 7;
            FlagEntry flag;
 
            // Types 0 and 1 read no payload. Type 2 reads a long, type 3 a double stored as its
            // raw bits, type 4 a string and type 5 bytes. Types 6 and 7 abort the whole parse.
            if (flagType == 0) {
                flag = new FlagEntry(str, absoluteNameCode, 0L, flagType, null);
            } else if (flagType == 1) {
                flag = new FlagEntry(str, absoluteNameCode, 0L, flagType, null);
            } else if (flagType == 2) {
                flag = new FlagEntry(str, absoluteNameCode, reader.readLong(), flagType, null);
            } else if (flagType == 3) {
                flag = new FlagEntry(str, absoluteNameCode, Double.doubleToRawLongBits(reader.readDouble()), flagType, null);
            } else if (flagType == 4) {
                flag = new FlagEntry(str, absoluteNameCode, 0L, flagType, reader.readString());
            } else {
                if (flagType != 5) {
                    StringBuilder sb2 = new StringBuilder(String.valueOf(flagType).length() + 23);
                    sb2.append("Unrecognized flag type ");
                    sb2.append(flagType);
                    String strSb = sb2.toString();
                    FlagLogger.logError(strSb);
                    return null;
                }

                flag = new FlagEntry(str, absoluteNameCode, 0L, flagType, reader.readBytes());
            }

            long flagIntValue = flag.nameCode;
            if (flagIntValue != 0) {
                lastFlagIntValue = flagIntValue;
            }
            // Entries keep the order they were read in, and duplicates are kept.
            flagsBuilder.add(flag);
        }

        return new FlagList(flagsBuilder.build());
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof FlagList) {
            com.google.common.collect.c0 ownFlags = this.flags;
            com.google.common.collect.c0 otherFlags = ((FlagList) obj).flags;
            return ownFlags.equals(otherFlags);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        com.google.common.collect.c0 flagsList = this.flags;
        flagsList.getClass();
        // Hashes the list contents, so two FlagLists equal under equals share a hash code.
        return ListHashing.hashOf(flagsList);
    }
}
