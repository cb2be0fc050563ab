/*
 * Presents several declaration scopes as one, in array order. Name queries merge each scope's
 * names into an insertion-ordered set, so a name found in several scopes appears once, at its
 * first position. Member and descriptor lookups return nothing for an empty array and pass the
 * call straight to the sole scope when there is one. With more scopes they fold every scope's
 * result together through OverridingStrategy.concat. Classifier lookup prefers a declaration that
 * is not marked expected and falls back to the first expected one, while the constructor's name is
 * used only as the toString text.
 */
package unnamed;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.functions.Function1;

public final class ChainedMemberScope implements DeclarationScope {
    public final String name;
    public final DeclarationScope[] scopes;

    public ChainedMemberScope(final String name, final DeclarationScope[] scopes) {
        this.name = name;
        this.scopes = scopes;
    }

    @Override
    public final Set getFunctionNames() {
        final LinkedHashSet set = new LinkedHashSet();
        for (final DeclarationScope scope : this.scopes) {
            CollectionOps.addAll(set, (Iterable) scope.getFunctionNames());
        }
        return set;
    }

    @Override
    public final Set getVariableNames() {
        final LinkedHashSet set = new LinkedHashSet();
        for (final DeclarationScope scope : this.scopes) {
            CollectionOps.addAll(set, (Iterable) scope.getVariableNames());
        }
        return set;
    }

    @Override
    public final Collection getContributedFunctions(final SimpleName simpleName, final LookupSite location) {
        final DeclarationScope[] scopes = this.scopes;
        final int length = scopes.length;
        // With no scopes the result is the shared empty list; with exactly one, that scope's own
        // collection is returned as is, with no merge step.
        if (length == 0) {
            return EmptyListValue.INSTANCE;
        }
        if (length == 1) {
            final DeclarationScope scope = scopes[0];
            return scope.getContributedFunctions(simpleName, location);
        }
        final int length2 = scopes.length;
        // The running collection starts as null and each scope's result is folded into it in
        // order; if it is still null after the loop, the shared empty set is returned instead of
        // null.
        Collection collection = null;
        for (int i = 0; i < length2; ++i) {
            collection = OverridingStrategy.concat(collection, scopes[i].getContributedFunctions(simpleName, location));
        }
        Object o;
        if ((o = collection) == null) {
            o = EmptySetValue.INSTANCE;
        }
        return (Collection) o;
    }

    @Override
    public final Collection getContributedVariables(final SimpleName simpleName, final LookupSite location) {
        final DeclarationScope[] scopes = this.scopes;
        final int length = scopes.length;
        if (length == 0) {
            return EmptyListValue.INSTANCE;
        }
        if (length == 1) {
            final DeclarationScope scope = scopes[0];
            return scope.getContributedVariables(simpleName, location);
        }
        final int length2 = scopes.length;
        Collection collection = null;
        for (int i = 0; i < length2; ++i) {
            collection = OverridingStrategy.concat(collection, scopes[i].getContributedVariables(simpleName, location));
        }
        Object o;
        if ((o = collection) == null) {
            o = EmptySetValue.INSTANCE;
        }
        return (Collection) o;
    }

    @Override
    public final Collection getContributedDescriptors(final KindFilter kindFilter, final Function1 nameFilter) {
        final DeclarationScope[] scopes = this.scopes;
        final int length = scopes.length;
        if (length == 0) {
            return EmptyListValue.INSTANCE;
        }
        if (length == 1) {
            final DeclarationScope scope = scopes[0];
            return scope.getContributedDescriptors(kindFilter, nameFilter);
        }
        final int length2 = scopes.length;
        Collection collection = null;
        for (int i = 0; i < length2; ++i) {
            collection = OverridingStrategy.concat(collection, scopes[i].getContributedDescriptors(kindFilter, nameFilter));
        }
        Object o;
        if ((o = collection) == null) {
            o = EmptySetValue.INSTANCE;
        }
        return (Collection) o;
    }

    @Override
    public final ClassifierItem getContributedClassifier(final SimpleName simpleName, final LookupSite location) {
        final DeclarationScope[] scopes = this.scopes;
        final int length = scopes.length;
        ClassifierItem fallback = null;
        for (int i = 0; i < length; ++i) {
            final ClassifierItem contributedClassifier = scopes[i].getContributedClassifier(simpleName, location);
            if (contributedClassifier != null) {
                // A classifier that is not a ParameterizedClassifier, or is one that is not an
                // expected declaration, is returned at once; expected ones are only remembered.
                // Example: scope 0 gives expected X and scope 1 gives plain Y, so Y is returned;
                // had scope 1 given nothing, X would be.
                if (!(contributedClassifier instanceof ParameterizedClassifier) || !((ParameterizedClassifier) contributedClassifier).isExpectedDeclaration()) {
                    return contributedClassifier;
                }
                if (fallback == null) {
                    fallback = contributedClassifier;
                }
            }
        }
        // Null when no scope knows the name.
        return fallback;
    }

    @Override
    public final Set getClassifierNames() {
        final DeclarationScope[] scopes = this.scopes;
        // An empty scope array is replaced by the empty list before flattening; otherwise the
        // array is wrapped as an iterable so flatNames can walk the classifier names of every
        // scope.
        return ScopeNameUtils.flatNames(scopes.length == 0 ? EmptyListValue.INSTANCE : new ArrayIterable((byte) 0, scopes));
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
