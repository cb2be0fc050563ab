/*
 * Field set that merges another source's entries into its own map. On the first merge it clones
 * the map, guarded by the shared flag, so the EMPTY default or a map taken from elsewhere is not
 * changed in place.
 */
package unnamed;

import java.util.Map;

public abstract class MergeableFieldSet extends FieldSetBase implements Contract {
    public boolean shared;
    public FieldMap fields = FieldMap.EMPTY;


    public final void mergeFrom(FieldSetSource other) {
        if (!shared) {
            // Once this clone is made, shared stays true and later merges write straight into the
            // copy.
            fields = fields.clone();
            shared = true;
        }
        FieldMap merged = this.fields;
        FieldMap source = other.fields;
        // Array-backed entries first, then the overflow entries.
        for (int index = 0; index < source.entries.entryList.size(); index++) {
            merged.mergeEntry((Map.Entry) source.entries.entryList.get(index));
        }
        for (Map.Entry entry : (Iterable<Map.Entry>) source.entries.overflowEntries()) {
            merged.mergeEntry(entry);
        }
    }

    public MergeableFieldSet() { }
}
