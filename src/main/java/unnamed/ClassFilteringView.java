/*
 * Wraps another scope and exposes only its classifier entries. Name sets pass straight through to
 * the worker scope. Descriptor listings are narrowed twice: first to classifier kinds before the
 * worker is queried, then to GenericClassifierDecl instances after it answers. Single-name lookups
 * return a result only when it is a ClassDecl or an AliasDecl.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import kotlin.jvm.functions.Function1;

public final class ClassFilteringView extends ScopeBase {
    public final Scope workerScope;

    public ClassFilteringView(Scope scope) {
        this.workerScope = scope;
    }

    @Override
    public final Set functionNames() {
        return this.workerScope.functionNames();
    }

    @Override
    public final Set variableNames() {
        return this.workerScope.variableNames();
    }

    @Override
    public final Collection contributedDescriptors(KindFilter kindFilter, Function1 nameFilter) {
        KindFilter classifierFilter;
        // Intersect the requested kinds with the classifier mask; when nothing overlaps, the
        // caller asked only for non-classifier kinds and the worker is never queried.
        int mask = KindFilter.CLASSIFIERS_MASK;
        int i = kindFilter.kindMask & mask;
        if (i == 0) {
            classifierFilter = null;
        } else {
            // Keep the caller's exclusions but restrict the kind bits. Example: a request mixing
            // classifier and function bits keeps only the classifier bits here.
            classifierFilter = new KindFilter(i, kindFilter.excludes);
        }
        if (classifierFilter == null) {
            return ol1.i;
        }
        // The worker may still return other descriptor types under the narrowed filter, so the
        // loop below keeps only GenericClassifierDecl entries in a fresh list.
        Iterable descriptors = (Iterable) this.workerScope.contributedDescriptors(classifierFilter, nameFilter);
        ArrayList arrayList = new ArrayList();
        for (Object obj : descriptors) {
            if (obj instanceof GenericClassifierDecl) {
                arrayList.add(obj);
            }
        }
        return arrayList;
    }

    @Override
    public final ClassifierDecl contributedClassifier(SimpleName name, LookupSite location) {
        ClassDecl classDecl;
        // Any classifier kind other than ClassDecl or AliasDecl is hidden by returning null, just
        // as a missing name is.
        ClassifierDecl classifier = this.workerScope.contributedClassifier(name, location);
        if (classifier != null) {
            if (classifier instanceof ClassDecl) {
                classDecl = (ClassDecl) classifier;
            } else {
                classDecl = null;
            }
            if (classDecl != null) {
                return classDecl;
            }
            if (classifier instanceof AliasDecl) {
                return (AliasDecl) classifier;
            }
            return null;
        }
        return null;
    }

    @Override
    public final Set classifierNames() {
        return this.workerScope.classifierNames();
    }

    @Override
    public final String toString() {
        return "Classes from " + this.workerScope;
    }
}
