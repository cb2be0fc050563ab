/*
 * Combines a list of scope providers into one provider whose answers come from asking each member
 * in list order: emptiness holds only when all members agree, entries are concatenated, and child
 * names are merged. The list is kept by reference, so later changes to it show up in every query.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class CompositeFilter implements CollectingScopeProvider {
    public final List filters;
    public final String label;

    public CompositeFilter(List filters, String label) {
        this.filters = filters;
        this.label = label;
        // Both sizes are computed and discarded.
        filters.size();
        CollectionConverters.toSet(filters).size();
    }

    @Override
    public final boolean isEmpty(ScopeName name) {
        // An empty filters list skips the loop and reports empty.
        for (ScopeProvider provider : (List<ScopeProvider>) this.filters) {
            if (!ModeBase.isEmpty(provider, name)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final List getEntries(ScopeName name) {
        ArrayList entries = new ArrayList();
        Iterator it = this.filters.iterator();
        while (it.hasNext()) {
            ModeBase.collectEntries((ScopeProvider) it.next(), name, entries);
        }
        // Entries keep provider order and are not deduplicated; the scratch list is converted
        // before it is returned.
        return CollectionConverters.toList(entries);
    }

    @Override
    public final void collectEntries(ScopeName name, ArrayList entries) {
        Iterator it = this.filters.iterator();
        while (it.hasNext()) {
            ModeBase.collectEntries((ScopeProvider) it.next(), name, entries);
        }
    }

    @Override
    public final Collection getChildNames(ScopeName name, Function1 nameFilter) {
        // A HashSet drops names reported by more than one provider and keeps no order.
        AbstractCollection childNames = new HashSet<>();
        Iterator it = this.filters.iterator();
        while (it.hasNext()) {
            childNames.addAll(((ScopeProvider) it.next()).getChildNames(name, nameFilter));
        }
        return childNames;
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
