/*
 * Indexed, read-only locale list view that can also expose its wrapped object.
 */
package unnamed;

import java.util.Locale;

interface LocaleListProvider {
    String languageTag();

    Object unwrap();

    Locale get(int index);

    boolean isEmpty();

    int size();
}
