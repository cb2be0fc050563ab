package unnamed;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Handles values typed only as Object. Reading picks a delegate adapter from the kind of the next
 * token and yields a list, map, string, double, boolean or null. Writing looks up an adapter from
 * the value's runtime class through the same moshi object that resolved the reading delegates once
 * in the constructor.
 */
public final class ObjectJsonAdapter extends f13 {
    public final t74 moshi;
    public final f13 listAdapter;
    public final f13 mapAdapter;
    public final f13 stringAdapter;
    public final f13 doubleAdapter;
    public final f13 booleanAdapter;

    public ObjectJsonAdapter(t74 moshi) {
        this.moshi = moshi;
        this.listAdapter = moshi.a(List.class);
        this.mapAdapter = moshi.a(Map.class);
        this.stringAdapter = moshi.a(String.class);
        this.doubleAdapter = moshi.a(Double.class);
        this.booleanAdapter = moshi.a(Boolean.class);
    }

    @Override
    public final Object a(j33 jsonReader) {
        // Ordinal 0 goes to the list adapter, 2 to map, 5 to string, 6 to double and 7 to boolean.
        // Ordinal 8 consumes a null, and any other ordinal reports an error that includes the
        // reader's path.
        int E = VarianceUtil.tokenOrdinal(jsonReader.o0());
        if (E != 0) {
            if (E != 2) {
                if (E != 5) {
                    if (E != 6) {
                        if (E != 7) {
                            if (E != 8) {
                                bg5.l("Expected a value but was ", SpacerHelper.tokenName(jsonReader.o0()), " at path ", jsonReader.B());
                                return null;
                            }
                            // The null token is still consumed so the reader moves past it.
                            jsonReader.k0();
                            return null;
                        }
                        return this.booleanAdapter.a(jsonReader);
                    }
                    return this.doubleAdapter.a(jsonReader);
                }
                return this.stringAdapter.a(jsonReader);
            }
            return this.mapAdapter.a(jsonReader);
        }
        return this.listAdapter.a(jsonReader);
    }

    @Override
    public final void e(k33 jsonWriter, Object obj) {
        Class<?> cls = obj.getClass();
        // A plain Object instance is written directly as an empty object rather than through a
        // looked-up adapter.
        if (cls == Object.class) {
            jsonWriter.d();
            jsonWriter.B = false;
            jsonWriter.m(3, 5, '}');
            return;
        }
        // Concrete map and collection classes are widened to their interfaces, so the lookup asks
        // for Map or Collection; for example, an ArrayList is written as a Collection.
        if (Map.class.isAssignableFrom(cls)) {
            cls = Map.class;
        } else if (Collection.class.isAssignableFrom(cls)) {
            cls = Collection.class;
        }
        this.moshi.b(cls, oa7.a, null).e(jsonWriter, obj);
    }

    @Override
    public final String toString() {
        return "JsonAdapter(Object)";
    }
}
