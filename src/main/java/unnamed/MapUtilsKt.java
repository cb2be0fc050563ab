/*
 * Static helpers that build, copy and extend maps from ColorStop pairs, using first as key and
 * second as value, and turn maps back into pair lists. Where the pair count is known up front,
 * each LinkedHashMap is sized through mapCapacity and keeps insertion order. For results with zero
 * or one entry, several helpers return the shared EmptyMap or an immutable singleton instead of a
 * new map. putAllPairs and putAllPairsArray do the copying, so a later pair with a repeated key
 * overwrites the earlier value.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class MapUtilsKt extends MapBase {

    public static MapBuilder buildMap(Map builder) {
        return ((MapBuilder)builder).build();
    }

    public static MapBuilder createMapBuilder() {
        return new MapBuilder();
    }

    public static Object getOrFail(Map map, Object key) {

        Object value;
      // For a MissingAwareMap the key is never looked up; its defaultValue() is returned instead.
      if (map instanceof MissingAwareMap) {
         value = ((MissingAwareMap)map).defaultValue();
      } else {
         value = map.get(key);
         // A null value counts as present when the key exists, so only an absent key reaches
         // Errors.fail; null is returned if fail returns.
         if (value == null && !map.containsKey(key)) {
            String message = "Key " + key + " is missing in the map.";
            Errors.fail(message);
            return null;
         }
      }

      return value;
   }

    public static int mapCapacity(int expectedSize) {
        // Negative sizes are returned unchanged, so a LinkedHashMap built with them throws
        // IllegalArgumentException.
        if (expectedSize < 0) {
            return expectedSize;
        } else if (expectedSize < 3) {
            return expectedSize + 1;
        } else {
            // From 3 up, the size is divided by the 0.75 load factor plus one so the entries fit
            // without rehashing, e.g. 3 gives 5 and 6 gives 9; from 2^30 on, the result saturates
            // at Integer.MAX_VALUE.
            return expectedSize < 1073741824 ? (int)((float)expectedSize / 0.75F + 1.0F) : Integer.MAX_VALUE;
        }
    }

    public static Map singletonMapOf(ColorStop pair) {
        Map single = Collections.singletonMap(pair.first, pair.second);
        return single;
    }

    public static Map mapOfPairs(ColorStop... pairs) {
        if (pairs.length > 0) {
            // A repeated key keeps its first position but takes the last value.
            LinkedHashMap map = new LinkedHashMap(mapCapacity(pairs.length));
            putAllPairsArray(map, pairs);
            return map;
        } else {
            return EmptyMap.INSTANCE;
        }
    }

    /**
     * Unlike mapOfPairs, always returns a new mutable map, even when there are no pairs.
     */
    public static LinkedHashMap linkedMapOf(ColorStop... pairs) {
        LinkedHashMap map = new LinkedHashMap(mapCapacity(pairs.length));
        putAllPairsArray(map, pairs);
        return map;
    }

    public static LinkedHashMap plusMap(Map old, Map pairs) {
        // Entries of pairs are applied after the copy, so they win on key conflicts; neither input
        // map is changed.
        LinkedHashMap map = new LinkedHashMap(old);
        map.putAll(pairs);
        return map;
    }

    public static Map plusPair(Map old, ColorStop pair) {
        Map single;
        // An empty old map yields an immutable singleton; otherwise old is copied, so it is never
        // changed.
        if (old.isEmpty()) {
            single = singletonMapOf(pair);
            return single;
        } else {
            LinkedHashMap copy = new LinkedHashMap(old);
            copy.put(pair.first, pair.second);
            Map result = copy;
            return result;
        }
    }

    public static void putAllPairs(Map pairs, Iterable old) {
        Iterator iterator = old.iterator();

        while(iterator.hasNext()) {
            ColorStop pair = (ColorStop)iterator.next();
            pairs.put(pair.first, pair.second);
        }

    }

    public static void putAllPairsArray(Map pairs, ColorStop[] old) {
        ColorStop[] array = old;
        int length = old.length;

        for(int index = 0; index < length; ++index) {
            ColorStop pair = array[index];
            pairs.put(pair.first, pair.second);
        }

    }

    public static List toPairList(Map map) {
        EmptyList empty;
        if (map.size() == 0) {
            empty = EmptyList.INSTANCE;
            return empty;
        } else {
            Iterator iterator = map.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry firstEntry = (Map.Entry)iterator.next();
                if (!iterator.hasNext()) {
                    List single = Collections.singletonList(new ColorStop(firstEntry.getKey(), firstEntry.getValue()));
                    return single;
                } else {
                    // Presized to map.size(); the first entry was already consumed, so the
                    // do-while adds the rest.
                    ArrayList list = new ArrayList(map.size());
                    list.add(new ColorStop(firstEntry.getKey(), firstEntry.getValue()));

                    do {
                        Map.Entry entry = (Map.Entry)iterator.next();
                        list.add(new ColorStop(entry.getKey(), entry.getValue()));
                    } while(iterator.hasNext());

                    return list;
                }
            } else {
                empty = EmptyList.INSTANCE;
                return empty;
            }
        }
    }

    public static Map pairsToMap(Iterable pairs) {
        // Collections are sized up front; for size 1 a List is read by index, any other collection
        // through its iterator.
        if (pairs instanceof Collection) {
            Collection collection = (Collection)pairs;
            switch(collection.size()) {
            case 0:
                return EmptyMap.INSTANCE;
            case 1:
                return singletonMapOf(pairs instanceof List ? (ColorStop)((List)pairs).get(0) : (ColorStop)collection.iterator().next());
            default:
                // The capacity counts pairs, not distinct keys, so two pairs with one key still
                // yield a mutable LinkedHashMap holding a single entry.
                LinkedHashMap map = new LinkedHashMap(mapCapacity(collection.size()));
                putAllPairs(map, pairs);
                return map;
            }
        } else {
            // Without a known size, the pairs are collected first and the result is then reduced
            // to EmptyMap or a singleton by its real entry count.
            LinkedHashMap map = new LinkedHashMap();
            putAllPairs(map, pairs);

            switch(map.size()) {
            case 0:
                return EmptyMap.INSTANCE;
            case 1:
                Map.Entry entry = (Map.Entry)map.entrySet().iterator().next();
                Map single = Collections.singletonMap(entry.getKey(), entry.getValue());
                return single;
            default:
                return map;
            }
        }
    }

    /**
     * Never returns the argument itself: 0 entries give EmptyMap, 1 gives an immutable singleton,
     * and more give a new LinkedHashMap.
     */
    public static Map copyToMap(Map map) {
        Map result;
        switch(map.size()) {
            case 0:
                result = EmptyMap.INSTANCE;
                break;
            case 1:
                Map.Entry entry = (Map.Entry)map.entrySet().iterator().next();
                result = Collections.singletonMap(entry.getKey(), entry.getValue());
                break;
            default:
                result = new LinkedHashMap(map);
                break;
        }

        return result;
    }

    public static Map pairsArrayToMap(ColorStop[] pairs) {
        switch(pairs.length) {
        case 0:
            return EmptyMap.INSTANCE;
        case 1:
            return singletonMapOf(pairs[0]);
        default:
            LinkedHashMap map = new LinkedHashMap(mapCapacity(pairs.length));
            putAllPairsArray(map, pairs);
            return map;
        }
    }
}
