/*
 * Lite protobuf-style message holding a timestamp, key, value, count, weight and scale, each with
 * a presence bit in zzb. Setters store the field and set its bit, clear methods reset both, and
 * has methods test the bit. dynamicMethod serves the runtime's generic requests: the one default
 * instance registered in the static block, new instances and builders, schema info and a lazily
 * created shared parser.
 */
package unnamed;

@SuppressWarnings("unchecked")
public final class EventMessage extends ProtoLiteBase implements ProtoMessageOrBuilder {
  /**
   * Built and registered in the static block before any builder is made; newBuilder and
   * dynamicMethod depend on it.
   */
  private static final EventMessage DEFAULT_INSTANCE;
  static {
    EventMessage defaultInstance = new EventMessage();
    DEFAULT_INSTANCE = defaultInstance;
    ProtoLiteBase.registerDefaultInstance(EventMessage.class, defaultInstance);
  }

  public static EventMessageBuilder newBuilder() {
    return (EventMessageBuilder) DEFAULT_INSTANCE.createBuilder();
  }

  /**
   * Presence bits: 0x1 timestamp, 0x2 key, 0x4 value, 0x8 count, 0x10 weight, 0x20 scale.
   */
  private int zzb;
  private long zze;
  private String zzf = "";
  private float zzi;
  private double zzj;
  private String zzg = "";
  private long zzh;

  public final long getTimestamp() {
    return zze;
  }

  public final boolean hasTimestamp() {
    return (zzb & 0x00000001) != 0;
  }

  public final String getKey() {
    return zzf;
  }

  public final boolean hasValue() {
    return (zzb & 0x00000004) != 0;
  }

  public final String getValue() {
    return zzg;
  }

  public final void setTimestamp(long value) {
    zzb |= 0x00000001;
    zze = value;
  }

  public final void setKey(String value) {
    // The getClass call makes a null key throw NullPointerException before the bit or field
    // changes.
    value.getClass();
    zzb |= 0x00000002;
    zzf = value;
  }

  public final void setValue(String value) {
    zzb |= 0x00000004;
    zzg = value;
  }

  public final void clearValue() {
    zzb &= ~0x00000004;
    // Takes the value back from the default instance rather than from a literal.
    zzg = DEFAULT_INSTANCE.zzg;
  }

  public final boolean hasCount() {
    return (zzb & 0x00000008) != 0;
  }

  public final long getCount() {
    return zzh;
  }

  public final void setCount(long value) {
    zzb |= 0x00000008;
    zzh = value;
  }

  public final void clearCount() {
    zzb &= ~0x00000008;
    zzh = 0L;
  }

  public final boolean hasWeight() {
    return (zzb & 0x00000010) != 0;
  }

  public final float getWeight() {
    return zzi;
  }

  public final boolean hasScale() {
    return (zzb & 0x00000020) != 0;
  }

  public final double getScale() {
    return zzj;
  }

  public final void setScale(double value) {
    zzb |= 0x00000020;
    zzj = value;
  }

  public final void clearScale() {
    zzb &= ~0x00000020;
    zzj = 0D;
  }

  // Служебные операции сообщения по коду: флаг инициализации, схема, экземпляры, парсер.
  @Override
  public final Object dynamicMethod(int methodToInvoke) {
    // Codes are shifted down by one: code 1 returns the initialized flag, 3 schema info, 4 a new
    // message, 5 a builder, 6 the default instance and 7 the parser; code 2 or any other value
    // hits throw null, which raises NullPointerException.
    switch (methodToInvoke - 1) {
      case 0:
        return (byte) 1;
      case 2:
        Object[] objects = {"", "", "", "", "", "", ""};
        return new MessageSchemaInfo(DEFAULT_INSTANCE, "", objects);
      case 3:
        return new EventMessage();
      case 4:
        return new EventMessageBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        break;
      default:
        throw null;
    }
    ProtoParser tmp;
    tmp = EventMessage.PARSER;
    // Double-checked locking: PARSER is volatile, so the unlocked read sees a fully built parser
    // and the locked recheck keeps two threads from each installing one.
    if (tmp == null) {
      synchronized (EventMessage.class) {
        tmp = EventMessage.PARSER;
        if (tmp == null) {
          tmp = new DefaultInstanceParser(DEFAULT_INSTANCE);
          EventMessage.PARSER = tmp;
        }
      }
    }
    return tmp;
  }

  private static volatile ProtoParser PARSER;
}
