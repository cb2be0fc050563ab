/*
 * Lite protobuf-style message with a name, a title, an int field and a repeated list of
 * ListItemMessage entries, with presence bits for name and title in zzb. The list starts as the
 * shared empty ProtoArrayList; setItem, addItem and addAllItems first call ensureItemsIsMutable,
 * which swaps in a modifiable copy when the current list reports itself unmodifiable. clearItems
 * puts the shared empty list back rather than emptying the current one. dynamicMethod answers the
 * runtime's generic requests, including schema info that names ListItemMessage and a lazily
 * created shared parser.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ItemListMessage extends ProtoLiteBase implements ProtoMessageOrBuilder {
  private static final ItemListMessage DEFAULT_INSTANCE;
  static {
    ItemListMessage defaultInstance = new ItemListMessage();
    DEFAULT_INSTANCE = defaultInstance;
    ProtoLiteBase.registerDefaultInstance(ItemListMessage.class, defaultInstance);
  }

  public static ItemListMessageBuilder newBuilder() {
    return (ItemListMessageBuilder) DEFAULT_INSTANCE.createBuilder();
  }

  public static ItemListMessageBuilder newBuilderFrom(ItemListMessage message) {
    ItemListMessageBuilder x = (ItemListMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    x.mergeFrom(message);
    return x;
  }

  private int zzb;
  private String zzf = "";
  private String zzg = "";
  /**
   * Shared empty list until the first write replaces it with a modifiable copy.
   */
  private ProtoList zze = ProtoArrayList.EMPTY;
  private int zzh;

  public final String getName() {
    return zzf;
  }

  public final boolean hasName() {
    // Bit 0x1 marks the name as set and bit 0x2 the title; the list has no presence bit.
    return (zzb & 0x00000001) != 0;
  }

  public final String getTitle() {
    return zzg;
  }

  public final boolean hasTitle() {
    return (zzb & 0x00000002) != 0;
  }

  /** Repeated nested message field */
  public final List getItemsList() {
    // Returns the current backing list object; once ensureItemsIsMutable swaps in a copy, a list
    // returned earlier no longer reflects later writes.
    return zze;
  }

  /** Repeated nested message field */
  public final int getItemsCount() {
    return zze.size();
  }

  /** Repeated nested message field */
  public final ListItemMessage getItems(int index) {
    // The index is not checked here; the list's get decides what an out-of-range index does.
    return (ListItemMessage) zze.get(index);
  }

  /** Repeated nested message field */
  public final void setItem(int index, ListItemMessage value) {
    ensureItemsIsMutable();
    zze.set(index, value);
  }

  /** Repeated nested message field */
  public final void addItem(ListItemMessage value) {
    ensureItemsIsMutable();
    zze.add(value);
  }

  /** Repeated nested message field */
  public final void addAllItems(ArrayList values) {
    ensureItemsIsMutable();
    // Runs after the mutability check so the target list can accept the added values.
    ProtoBuilderBase.addAll(values, zze);
  }

  /** Repeated nested message field */
  public final void clearItems() {
    zze = ProtoArrayList.EMPTY;
  }

  public final void setName(String value) {
    // The getClass call makes a null name throw NullPointerException before any state changes;
    // setTitle does the same.
    value.getClass();
    zzb |= 0x00000001;
    zzf = value;
  }

  public final void setTitle(String value) {
    value.getClass();
    zzb |= 0x00000002;
    zzg = value;
  }

  // Неизменяемый список заменяется копией удвоенной ёмкости.
  public final void ensureItemsIsMutable() {
    ProtoList tmp = zze;
    if (!tmp.isModifiable()) {
      // Example: an unmodifiable list of 3 items becomes a modifiable copy with capacity 6, and
      // the shared empty list a copy with capacity 0.
      zze = tmp.mutableCopyWithCapacity(tmp.size() << 1);
    }
  }

  // Служебные операции сообщения по коду: флаг инициализации, схема, экземпляры, парсер.
  @Override
  public final Object dynamicMethod(int methodToInvoke) {
    // Same shifted-code mapping as for the other message: 1 flag, 3 schema, 4 new message, 5
    // builder, 6 default instance, 7 parser; anything else throws.
    switch (methodToInvoke - 1) {
      case 0:
        return (byte) 1;
      case 2:
        // The objects array names ListItemMessage.class and FieldVerifier.INSTANCE among its
        // entries.
        Object[] objects = {"", "", ListItemMessage.class, "", "", "", FieldVerifier.INSTANCE};
        return new MessageSchemaInfo(DEFAULT_INSTANCE, "", objects);
      case 3:
        return new ItemListMessage();
      case 4:
        return new ItemListMessageBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        break;
      default:
        throw null;
    }
    ProtoParser tmp;
    tmp = ItemListMessage.PARSER;
    // Double-checked locking on the volatile PARSER, so only one parser is installed even under
    // concurrent first calls.
    if (tmp == null) {
      synchronized (ItemListMessage.class) {
        tmp = ItemListMessage.PARSER;
        if (tmp == null) {
          tmp = new DefaultInstanceParser(DEFAULT_INSTANCE);
          ItemListMessage.PARSER = tmp;
        }
      }
    }
    return tmp;
  }

  private static volatile ProtoParser PARSER;
}
