/*
 * Marker interface: a raw Iterator that declares no members of its own.
 */
package unnamed;

import java.util.Iterator;

public interface ValueIterator extends Iterator {}
