/*
 * Defines a protobuf-lite style message with four repeated fields: two of a primitive list type
 * and two of a message list type. The static initializer creates a single default instance and
 * registers it, and dynamicMethod derives builders, new messages and the parser from it. Each add
 * method replaces a non-modifiable field with a mutable copy before appending. Each clear method
 * resets its field to a shared empty list rather than clearing in place.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ListsMessage extends ProtoLiteBase implements ProtoMessageOrBuilder {
    /**
     * Created lazily under the class lock in dynamicMethod; it is volatile so the unlocked first
     * read in the double-checked pattern sees a fully constructed parser.
     */
    private static volatile ProtoParser parser;
    private static final ListsMessage defaultInstance;
    /**
     * Starts as a shared empty instance and is swapped for a mutable copy on the first append.
     */
    private PrimitiveListField firstList;
    private PrimitiveListField secondList;
    private MessageListField thirdList;
    private MessageListField fourthList;

    static {
        ListsMessage listsMessage = new ListsMessage();
        defaultInstance = listsMessage;
        // The default instance is registered with the base class under this class before any
        // builder or parser is created from it.
        ProtoLiteBase.registerDefaultInstance(ListsMessage.class, listsMessage);
    }

    public ListsMessage() {
        // All four fields begin on the shared empty singletons, which is why every append must
        // check modifiability and copy first.
        PrimitiveArrayField emptyPrimitives = PrimitiveArrayField.EMPTY;
        this.firstList = emptyPrimitives;
        this.secondList = emptyPrimitives;
        MessageArrayField emptyMessages = MessageArrayField.EMPTY;
        this.thirdList = emptyMessages;
        this.fourthList = emptyMessages;
    }

    public static ListsMessageBuilder newBuilder() {
        // Builders start from the default instance through the base class's createBuilder.
        return (ListsMessageBuilder) defaultInstance.createBuilder();
    }

    public static ListsMessage getDefaultInstance() {
        return defaultInstance;
    }

    public final List getFirstList() {
        return firstList;
    }

    public final int getFirstListCount() {
        return firstList.size();
    }

    public final List getSecondList() {
        return secondList;
    }

    public final int getSecondListCount() {
        return secondList.size();
    }

    public final MessageListField getThirdList() {
        return thirdList;
    }

    public final int getThirdListCount() {
        return thirdList.size();
    }

    public final MessageListField getFourthList() {
        return fourthList;
    }

    public final int getFourthListCount() {
        return fourthList.size();
    }

    public final void addAllFirstList(List list) {
        PrimitiveListField current = this.firstList;
        // Copy-on-write: a non-modifiable list, such as the shared empty one, is replaced by a
        // mutable copy with double its size as capacity. Example: a 3-element list gets capacity
        // 6, and the empty list gets capacity 0.
        if (!current.isModifiable()) {
            int size = current.size();
            this.firstList = current.mutableCopyWithCapacity(size << 1);
        }
        // Appends to the field, re-read after the possible swap, not to the local captured before
        // it.
        AbstractProtoLite.addAll(list, this.firstList);
    }

    public final void clearFirstList() {
        // Reassigns instead of clearing, so a list returned earlier by getFirstList keeps its
        // contents.
        this.firstList = PrimitiveArrayField.EMPTY;
    }

    public final void addAllSecondList(List list) {
        PrimitiveListField current = this.secondList;
        if (!current.isModifiable()) {
            int size = current.size();
            this.secondList = current.mutableCopyWithCapacity(size << 1);
        }
        AbstractProtoLite.addAll(list, this.secondList);
    }

    public final void clearSecondList() {
        this.secondList = PrimitiveArrayField.EMPTY;
    }

    /**
     * Takes an ArrayList rather than a List, but follows the same copy-then-append steps as the
     * other appenders.
     */
    public final void addThirdList(ArrayList arrayList) {
        MessageListField current = this.thirdList;
        if (!current.isModifiable()) {
            int size = current.size();
            this.thirdList = current.mutableCopyWithCapacity(size << 1);
        }
        AbstractProtoLite.addAll(arrayList, this.thirdList);
    }

    public final void clearThirdList() {
        this.thirdList = MessageArrayField.EMPTY;
    }

    public final void addAllFourthList(List list) {
        MessageListField current = this.fourthList;
        if (!current.isModifiable()) {
            int size = current.size();
            this.fourthList = current.mutableCopyWithCapacity(size << 1);
        }
        AbstractProtoLite.addAll(list, this.fourthList);
    }

    public final void clearFourthList() {
        this.fourthList = MessageArrayField.EMPTY;
    }

    @Override
    public final Object dynamicMethod(int methodToInvoke) {
        // Method codes shift down by one into ordinals: 1 returns the byte 1, 3 the message info,
        // 4 a new message, 5 a new builder, 6 the default instance and 7 the parser. Code 2 and
        // any other value reach throw null, which throws a NullPointerException.
        int ordinal = methodToInvoke - 1;
        if (ordinal != 0) {
            if (ordinal != 2) {
                if (ordinal != 3) {
                    if (ordinal != 4) {
                        if (ordinal != 5) {
                            if (ordinal != 6) {
                                throw null;
                            }
                            ProtoParser result = parser;
                            if (result == null) {
                                // The second read inside the lock stops two racing threads from
                                // each creating and publishing a parser.
                                synchronized (ListsMessage.class) {
                                    result = parser;
                                    if (result == null) {
                                        result = new DefaultInstanceParser(defaultInstance);
                                        parser = result;
                                    }
                                }
                            }
                            return result;
                        }
                        return defaultInstance;
                    }
                    return new ListsMessageBuilder(defaultInstance);
                }
                return new ListsMessage();
            }
            // The object array passed to the message info includes the ThirdListItem and
            // FourthListItem classes among its entries.
            Object[] objArr = {"", "", "", ThirdListItem.class, "", FourthListItem.class};
            ListsMessage listsMessage = defaultInstance;
            return new ProtoMessageInfo(listsMessage, "", objArr);
        }
        return (byte) 1;
    }
}
