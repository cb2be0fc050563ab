/*
 * Exposes one mutable, untyped static HashSet, shared process-wide, under a ModuleMarker type.
 */
package unnamed;

import java.util.HashSet;

public final class SeenTypes implements ModuleMarker {
   public static final HashSet registry = new HashSet<>();
}
