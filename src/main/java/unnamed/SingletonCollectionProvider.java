/*
 * Element provider whose elements are a new immutable one-element list holding the element given
 * at construction.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;

public class SingletonCollectionProvider extends AbstractElementProvider {
    public final ProvidedElement element;

    public SingletonCollectionProvider(ProvidedElement element) {
        this.element = element;
    }

    @Override
    public final Collection getElements() {
        return Collections.singletonList(this.element);
    }
}
