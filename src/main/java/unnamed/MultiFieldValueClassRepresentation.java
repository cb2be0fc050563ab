/*
 * Records a value class's underlying properties as name–type pairs, keeps a map of them keyed by
 * name, and matches a name exactly when it is one of those keys.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;

public final class MultiFieldValueClassRepresentation extends ItemMatcher {
        public final ArrayList underlyingProperties;
        public final Map underlyingPropertyTypes;

        public MultiFieldValueClassRepresentation(ArrayList underlyingPropertyNamesToTypes) {
            this.underlyingProperties = underlyingPropertyNamesToTypes;
            // Duplicate names collapse in the map, so a size mismatch reveals them; for example,
            // pairs (a, Int) and (a, Long) give a map of 1 against a list of 2 and fail.
            Map map = MapUtilsKt.pairsToMap(underlyingPropertyNamesToTypes);
            if (map.size() != this.underlyingProperties.size()) {
                CoroutineErrors.illegalArgument("Some properties have the same names");
                throw null;
            } else {
                this.underlyingPropertyTypes = map;
            }
        }

        @Override
        public final boolean matches(PropertyName name) {
            return (this.underlyingPropertyTypes.containsKey(name));
        }

    @Override
    public final String toString() {
        return "MultiFieldValueClassRepresentation(underlyingPropertyNamesToTypes=" + this.underlyingProperties + ")";
    }
}
