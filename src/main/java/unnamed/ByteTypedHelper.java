/*
 * Groups many small, unrelated behaviours in one class. The byte field kind picks the branch that
 * some methods take, so one object can serve as a clock, a binder callback, a stream factory or a
 * named constant, depending on how it was built. The largest part expands type aliases:
 * expandTypeAliasType expands the alias's underlying type through expandTypeProjection. That
 * method substitutes mapped parameters, recurses into nested aliases and into arguments through
 * expandArguments, and adds one to depth per nested level, up to a limit of 100. Both expansion
 * methods merge type attributes slot by slot over the shared registry and then apply nullability
 * to the result.
 */
package unnamed;

import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;

import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar;
import com.uwetrottmann.tmdb2.exceptions.TmdbAuthenticationFailedException;

import j$.util.Objects;
import j$.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A single instance answers through whichever interface the caller holds it as. The kind byte,
 * fixed at construction, decides the results of getTimeMillis, commandStream and toString, while
 * the other interface methods ignore it.
 */
public class ByteTypedHelper implements ValueProvider, ElapsedClock, BinderCallback, RegistrarFactory, StartingPolicy, BodyConverter, WallClock, AuthCheck, AliasExpander, AnnotationMerger, SequenceFilter, LazySupplier, NullMarker {
    /**
     * Set once by a constructor and never changed. For example, kind 11 makes getTimeMillis read
     * time since boot, and kind 0 makes commandStream emit a fixed start command and makes
     * toString return the eager label.
     */
    public final byte kind;

    public ByteTypedHelper(byte kind) {
        this.kind = kind;
    }

    /**
     * The second argument only gives a distinct constructor signature; it is not stored, so the
     * result matches the one-argument form.
     */
    public ByteTypedHelper(byte kind, Object ignored) {
        this.kind = kind;
    }

    /**
     * Static holder with no initializer here, so it starts null; nothing in this class assigns it.
     */
    public static ByteTypedHelper sharedInstance;
    /**
     * Shared constants with fixed kinds. None of 18, 26 or 29 matches a switch case in this class,
     * so each of them takes the default branch of getTimeMillis, commandStream and toString.
     */
    public static final ByteTypedHelper KIND_18 = new ByteTypedHelper((byte) 18);
    public static final ByteTypedHelper KIND_26 = new ByteTypedHelper((byte) 26);
    public static final ByteTypedHelper KIND_29 = new ByteTypedHelper((byte) 29);
    public static ByteTypedHelper secondaryInstance;

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to the type parameter is erased at run time, so the original throwable leaves
        // unchanged. The declared return type only lets callers write throw in front of the call,
        // so the compiler sees that branch end.
        throw (T) thrown;
    }

    // Replaces a read-only list stored at the offset with a growable copy.
    public static final GrowableList mutableListAt(long offset, Object target) {
        GrowableList list = (GrowableList) UnsafeAccess.readObject(offset, target);
        // Only a list reporting itself read-only is copied. An already mutable list is returned as
        // read, so repeated calls on the same field reuse one object.
        if (!list.isMutable()) {
            int size = list.size();
            // The capacity is double the current size, or 10 for an empty list: a read-only list
            // of 7 elements is copied with room for 14.
            list = list.copyWithCapacity(size == 0 ? 10 : size << 1);
            // The copy is written back at the same offset, so later reads of that field see the
            // growable list and not the read-only one.
            UnsafeAccess.writeObject(target, list, offset);
        }
        return list;
    }

    /**
     * Compares the calling thread's looper with the main looper. A thread that has no looper gets
     * null from myLooper, so it yields false.
     */
    public static final boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * An empty source returns the target itself, unchanged. Otherwise the source's entries are put
     * into the target, after first replacing a non-mutable target with a mutable copy, so a
     * read-only target is not changed in place. Callers must keep the returned map, because it may
     * be a new object.
     */
    public static final FieldMap mergeMap(Object target, Object source) {
        FieldMap targetMap = (FieldMap) target;
        FieldMap sourceMap = (FieldMap) source;
        if (!sourceMap.isEmpty()) {
            if (!targetMap.mutable) {
                targetMap = targetMap.mutableCopy();
            }
            targetMap.checkMutable();
            if (!sourceMap.isEmpty()) {
                targetMap.putAll(sourceMap);
            }
        }
        return targetMap;
    }

    @Override
    public final long getTimeMillis() {
        // Kind 11 reads time since boot, which does not jump when the wall clock is set; every
        // other kind reads wall-clock time.
        switch (this.kind) {
            case 11:
                return SystemClock.elapsedRealtime();
            default:
                return System.currentTimeMillis();
        }
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        try {
            RemoteClient client = (ServiceClient) obj;
            TaskSignal signal = (TaskSignal) obj2;
            CallbackStub callback = new CallbackStub((byte) 1, signal);
            BinderProxy service = (ServiceInterface) client.getService();
            Parcel request = service.obtainRequest();
            ParcelUtils.writeBinder(request, callback);
            service.sendTransaction(3, request);
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public final Object getRegistrarComponents(ComponentSource source) {
        return AnalyticsConnectorRegistrar.zza(source);
    }

    @Override
    public final CommandStream commandStream(CountState countState) {
        // Kind 0 yields a stream holding only the start command; any other kind yields a stream
        // driven by a suspending block built over the given count state.
        switch (kind) {
            case 0:
                return new FixedStream((byte) 3, StartCommand.START);
            default:
                return new BlockStream(new SuspendBlock(countState, null, (byte) 14));
        }
    }

    @Override
    public final Object convert(HttpBody body) {
        return null;
    }

    @Override
    public final long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public final String toString() {
        // Kind 15 gives the null-value label, and kinds 0 and 1 give the eager and lazy labels.
        // Any other kind falls back to Object's class-name-and-hash text.
        switch (this.kind) {
            case 15:
                return "NULL_VALUE";
            case 0:
                return "SharingStarted.Eagerly";
            case 1:
                return "SharingStarted.Lazily";
            default:
                return super.toString();
        }
    }

    @Override
    public final Object throwUnsupported() {
        throw new IllegalStateException();
    }

    public static final CharSequence toCharSequence(Object obj) {
        // A null argument is rejected here. A CharSequence is returned as the same object, and
        // anything else is converted through its toString.
        Objects.requireNonNull(obj);
        if (obj instanceof CharSequence) {
            return (CharSequence) obj;
        }
        return obj.toString();
    }

    public boolean isCustomSequence(CharSequence charSequence) {
        // True only for a MarkedSequence; null gives false, since instanceof rejects null.
        return charSequence instanceof MarkedSequence;
    }

    public final void compareAnnotations(AnnotationSet first, AnnotationSet second) {
        // Collects the qualified names of the first set into a hash set, then looks up the name of
        // each entry of the second set. The method returns nothing and changes neither set.
        HashSet hashSet = new HashSet();
        Iterator it = first.iterator();
        while (it.hasNext()) {
            hashSet.add(((AnnotationEntry) it.next()).qualifiedName());
        }
        Iterator it2 = second.iterator();
        while (it2.hasNext()) {
            hashSet.contains(((AnnotationEntry) it2.next()).qualifiedName());
        }
    }

    @Override
    public final void checkAuthentication(RouteInfo route, HttpReply reply) throws TmdbAuthenticationFailedException {
        OutgoingRequest request = reply.request;
        // A reply whose request's first path segment is authentication passes without error; every
        // other reply ends in a TmdbAuthenticationFailedException.
        if (((String) request.url.pathSegments.get(0)).equals("authentication")) {
            return;
        }
        // Counts this reply together with all of its prior replies.
        HttpReply current = reply;
        int count = 1;
        while (true) {
            current = current.priorReply;
            if (current == null) {
                break;
            } else {
                count++;
            }
        }
        // A count of 1 means the reply has no prior reply, and only then is rebuild called on the
        // request URL before throwing. A reply with one prior reply counts 2 and throws directly.
        if (count < 2) {
            request.url.rebuild();
            throw new TmdbAuthenticationFailedException("Authentication failed: You do not have permissions to access the service.");
        }
        throw new TmdbAuthenticationFailedException("Authentication failed: You do not have permissions to access the service.");
    }

    public final Substitution buildSubstitutedType(TypeCtor typeConstructor, List arguments) {
        // If the constructor's last parameter is captured, the arguments go into a map-based
        // substitution keyed through each parameter's constructor key. Otherwise parameters and
        // arguments are paired by position in an indexed substitution.
        List parameters = typeConstructor.getParameters();
        TypeParam lastParameter = (TypeParam) ListHelpers.lastOrNull(parameters);
        if (lastParameter != null && lastParameter.isCaptured()) {
            List parameters2 = typeConstructor.getParameters();
            ArrayList arrayList = new ArrayList(IterableHelpers.sizeOrDefault(parameters2, 10));
            Iterator it = parameters2.iterator();
            while (it.hasNext()) {
                arrayList.add(((TypeParam) it.next()).constructorKey());
            }
            // Pairs each argument with the key at the same position and turns the pairs into the
            // substitution's map.
            Map map = MapHelpers.toMap(ListHelpers.zip(arguments, arrayList));
            return new MapSubstitution((byte) 1, map);
        }
        return new IndexedSubstitution((TypeParam[]) parameters.toArray(new TypeParam[0]), (TypeArg[]) arguments.toArray(new TypeArg[0]), false);
    }

    public final SimpleTypeNode expandTypeAliasType(AliasExpansion typeAliasExpansion, TypeAttrs attributes, boolean nullable, int depth, boolean withAbbreviation) {
        // Starts from the caller's attributes. These stay the result attributes unless the merge
        // below replaces them, and they are also what the abbreviation is built from.
        TypeAttrs resultAttributes = attributes;
        AliasDescriptor originalTypeAliasDescriptor = (AliasDescriptor) typeAliasExpansion.descriptor;
        SimpleTypeNode expandedType = originalTypeAliasDescriptor.expandedType();
        // The alias's underlying type is wrapped as a projection of kind 1 with no parameter and
        // expanded at the caller's depth, so nested aliases inside it are handled by
        // expandTypeProjection.
        TypeArg expandedProjection = expandTypeProjection(new TypeArgImpl(1, expandedType), typeAliasExpansion, null, depth);
        SimpleTypeNode result = TypeOps.asSimple(expandedProjection.getType());
        // An error type is returned at once, skipping the attribute merge, nullability and
        // abbreviation.
        if (CommonUtils.isErrorType(result)) {
            return result;
        }
        expandedProjection.projectionKind();
        AnnotationSet annotations = result.getAnnotations();
        // Reads the annotations attribute of the caller's attributes; if it is absent or holds no
        // set, an empty annotation set is compared instead.
        AnnotationsAttr annotationsAttr = (AnnotationsAttr) AnnotationsAttrAccess.DELEGATE.getValue(attributes, AnnotationsAttrAccess.PROPERTIES[0]);
        AnnotationSet donorAnnotations;
        if (annotationsAttr == null || (donorAnnotations = annotationsAttr.annotations) == null) {
            donorAnnotations = NoAnnotations.EMPTY;
        }
        compareAnnotations(annotations, donorAnnotations);
        if (!CommonUtils.isErrorType(result)) {
            if (CommonUtils.isErrorType(result)) {
                resultAttributes = result.attributes();
            } else {
                TypeAttrs ownAttributes = result.attributes();
                AttrRegistry registry = TypeAttrs.REGISTRY;
                // When both attribute sets are empty, the caller's empty attributes are used
                // unchanged and no merge runs.
                if (!attributes.isEmpty() || !ownAttributes.isEmpty()) {
                    // Merges the annotation attributes of both sets slot by slot.
                    ArrayList merged = new ArrayList();
                    // Visits every slot index known to the shared registry. A slot filled in only
                    // one set keeps that attribute. Where both sets fill a slot, their annotation
                    // sets are joined: an empty set gives way to the other, and two non-empty sets
                    // are wrapped in a composite.
                    for (Number number : (Collection<Number>) ((ConcurrentHashMap) registry.indexById).values()) {
                        int index = number.intValue();
                        AnnotationsAttr first = (AnnotationsAttr) attributes.slots.get(index);
                        AnnotationsAttr second = (AnnotationsAttr) ownAttributes.slots.get(index);
                        if (first == null) {
                            if (second != null) {
                                if (first != null) {
                                    AnnotationSet combined = second.annotations;
                                    AnnotationSet other = first.annotations;
                                    if (combined.isEmpty()) {
                                        combined = other;
                                    } else if (!other.isEmpty()) {
                                        AnnotationSet[] parts = {combined, other};
                                        combined = new CompositeAnnotations(parts);
                                    }
                                    second = new AnnotationsAttr(combined);
                                }
                            } else {
                                second = null;
                            }
                        } else {
                            if (second != null) {
                                AnnotationSet combined = first.annotations;
                                AnnotationSet other = second.annotations;
                                if (combined.isEmpty()) {
                                    combined = other;
                                } else if (!other.isEmpty()) {
                                    AnnotationSet[] parts = {combined, other};
                                    combined = new CompositeAnnotations(parts);
                                }
                                first = new AnnotationsAttr(combined);
                            }
                            second = first;
                        }
                        // Slots empty in both sets add nothing, so the merged list holds one
                        // attribute per filled slot.
                        ListAdders.addIfNotNull(merged, second);
                    }
                    resultAttributes = AttrRegistry.create(merged);
                }
            }
            result = TypeOps.replace(result, null, resultAttributes, 1);
        }
        // Nullability is applied after the merge and comes from the caller's flag, not from the
        // underlying type.
        SimpleTypeNode nullableResult = TypeUtils.withNullability(result, nullable);
        if (withAbbreviation) {
            TypeCtor typeConstructor = originalTypeAliasDescriptor.typeConstructor();
            List typeArguments = (List) typeAliasExpansion.arguments;
            // The abbreviation is built from the caller's attributes, the alias's own constructor
            // and the expansion's arguments, with the same nullable flag.
            nullableResult = AbbreviationOps.withAbbreviation(nullableResult, AbbreviationFactory.create(ExpansionDefaults.DEFAULT, attributes, typeConstructor, typeArguments, nullable));
        }
        return nullableResult;
    }

    public final TypeArg expandTypeProjection(TypeArg projection, AliasExpansion expansion, TypeParam parameter, int depth) {
        // Returns a star projection for a star input or a star substitute. A projection whose
        // classifier is mapped in the expansion is replaced by its substitute, with the projection
        // kind reconciled. Any other type is expanded further only when it contains something
        // matching NEEDS_EXPANSION.
        NamedDeclaration typeAliasDescriptor = (AliasDescriptor) expansion.descriptor;
        // Every nested call adds one to depth, so alias nesting deeper than 100 levels ends in an
        // AssertionError naming the alias being expanded.
        if (depth > 100) {
            throw new AssertionError("Too deep recursion while expanding type alias " + typeAliasDescriptor.getName());
        }
        if (projection.isStar()) {
            return TypeUtils.starProjection(parameter);
        }
        TypeNode type = projection.getType();
        ClassifierRef classifier = type.typeCtor().declaration();
        // Only a type-parameter classifier is looked up in the expansion's mapping. Any other
        // classifier leaves substituted null and takes the structural branch below.
        TypeArg substituted = classifier instanceof TypeParam ? (TypeArg) ((Map) expansion.mapping).get(classifier) : null;
        int index = 0;
        if (substituted == null) {
            SimpleTypeNode simpleType = TypeOps.asSimple(projection.getType().unwrap());
            if (!CommonUtils.isErrorType(simpleType) && TypeUtils.contains(simpleType, TypePredicates.NEEDS_EXPANSION, null)) {
                TypeCtor typeCtor = simpleType.typeCtor();
                ClassifierRef declaration = typeCtor.declaration();
                typeCtor.getParameters().size();
                simpleType.arguments().size();
                if (!(declaration instanceof TypeParam)) {
                    if (declaration instanceof AliasDescriptor) {
                        AliasDescriptor descriptor = (AliasDescriptor) declaration;
                        // An alias already being expanded in this chain yields an error type of
                        // the recursive-alias kind, named after the alias, instead of recursing
                        // again.
                        if (expansion.isRecursive(descriptor)) {
                            String[] strArr = {descriptor.getName().text};
                            ErrorType errorType = ErrorTypes.create(ErrorKind.RECURSIVE_TYPE_ALIAS, strArr);
                            return new TypeArgImpl(1, errorType);
                        }
                        Iterable arguments = simpleType.arguments();
                        int argIndex = 0;
                        ArrayList expandedArguments = new ArrayList(IterableHelpers.sizeOrDefault(arguments, 10));
                        for (Object argument : arguments) {
                            int nextIndex = argIndex + 1;
                            // A negative index can only come from the int counter wrapping past
                            // its maximum, and this is reported as an index overflow.
                            if (argIndex < 0) {
                                CollectionErrors.throwIndexOverflow();
                                throw null;
                            }
                            // Each argument is expanded against the parameter at the same position
                            // of the used alias's constructor, one level deeper.
                            expandedArguments.add(expandTypeProjection((TypeArg) argument, expansion, (TypeParam) typeCtor.getParameters().get(argIndex), depth + 1));
                            argIndex = nextIndex;
                        }
                        Iterable parameters = descriptor.typeConstructor().getParameters();
                        ArrayList originals = new ArrayList(IterableHelpers.sizeOrDefault(parameters, 10));
                        for (TypeParam typeParam : (Iterable<TypeParam>) parameters) {
                            originals.add(typeParam.original());
                        }
                        // Pairs the expanded arguments with the alias's original parameters by
                        // position to form the mapping for the nested expansion.
                        Map mapping = MapHelpers.toMap(ListHelpers.zip(expandedArguments, originals));
                        // The nested alias is expanded without its own abbreviation, keeping the
                        // use site's attributes and nullability. It is then given an abbreviation
                        // made by expanding the use site's arguments in the outer context, and is
                        // wrapped with the incoming projection's kind.
                        SimpleTypeNode expandedAlias = AbbreviationOps.withAbbreviation(
                                expandTypeAliasType(new AliasExpansion(expansion, descriptor, expandedArguments, mapping, (byte) 18), simpleType.attributes(), simpleType.isNullable(), depth + 1, false),
                                expandArguments(simpleType, expansion, depth));
                        int projectionKind = projection.projectionKind();
                        return new TypeArgImpl(projectionKind, expandedAlias);
                    }
                    // A type that is neither a parameter nor an alias keeps its constructor and
                    // only has its arguments expanded, then is wrapped with the incoming
                    // projection's kind.
                    TypeNode expandedArgumentsType = expandArguments(simpleType, expansion, depth);
                    TypeChecks.verify(expandedArgumentsType);
                    for (Object argument : expandedArgumentsType.arguments()) {
                        int nextIndex = index + 1;
                        if (index < 0) {
                            CollectionErrors.throwIndexOverflow();
                            throw null;
                        }
                        TypeArg expandedArgument = (TypeArg) argument;
                        if (!expandedArgument.isStar() && !TypeUtils.contains(expandedArgument.getType(), TypePredicates.IS_ALIAS_PARAMETER, null)) {
                            TypeArg originalArgument = (TypeArg) simpleType.arguments().get(index);
                            TypeParam originalParameter = (TypeParam) simpleType.typeCtor().getParameters().get(index);
                        }
                        index = nextIndex;
                    }
                    int projectionKind = projection.projectionKind();
                    return new TypeArgImpl(projectionKind, expandedArgumentsType);
                }
            }
            // Reached when the type is an error type, contains nothing needing expansion, or is
            // declared by a type parameter; the projection comes back as given.
            return projection;
        }
        if (substituted.isStar()) {
            return TypeUtils.starProjection(parameter);
        }
        TypeNode substitutedType = substituted.getType().unwrap();
        int projectionKind2 = substituted.projectionKind();
        int typeProjectionKind = projection.projectionKind();
        // A substitute of kind 1 takes a different non-1 kind written at the use site. For
        // example, substitute kind 1 with use-site kind 2 gives 2, while substitute kind 2 with
        // use-site kind 3 keeps 2.
        if (typeProjectionKind != projectionKind2 && typeProjectionKind != 1 && projectionKind2 == 1) {
            projectionKind2 = typeProjectionKind;
        }
        int parameterVariance;
        // A missing parameter or a variance of 0 is treated as variance 1.
        if (parameter == null || (parameterVariance = parameter.variance()) == 0) {
            parameterVariance = 1;
        }
        if (parameterVariance != projectionKind2 && parameterVariance != 1 && projectionKind2 == 1) {
            projectionKind2 = 1;
        }
        compareAnnotations(type.getAnnotations(), substitutedType.getAnnotations());
        // The substitute takes the use site's nullability, and the use site's attributes are then
        // merged with the substitute's own, using the same slot rule as in expandTypeAliasType.
        SimpleTypeNode result = TypeUtils.withNullability(TypeOps.asSimple(substitutedType), type.isNullable());
        TypeAttrs resultAttributes = type.attributes();
        if (!CommonUtils.isErrorType(result)) {
            if (CommonUtils.isErrorType(result)) {
                resultAttributes = result.attributes();
            } else {
                TypeAttrs ownAttributes = result.attributes();
                AttrRegistry registry = TypeAttrs.REGISTRY;
                if (!resultAttributes.isEmpty() || !ownAttributes.isEmpty()) {
                    // Merges the annotation attributes of both sets slot by slot.
                    ArrayList merged = new ArrayList();
                    for (Number number : (Collection<Number>) ((ConcurrentHashMap) registry.indexById).values()) {
                        int slot = number.intValue();
                        AnnotationsAttr first = (AnnotationsAttr) resultAttributes.slots.get(slot);
                        AnnotationsAttr second = (AnnotationsAttr) ownAttributes.slots.get(slot);
                        if (first == null) {
                            if (second != null) {
                                if (first != null) {
                                    AnnotationSet combined = second.annotations;
                                    AnnotationSet other = first.annotations;
                                    if (combined.isEmpty()) {
                                        combined = other;
                                    } else if (!other.isEmpty()) {
                                        AnnotationSet[] parts = {combined, other};
                                        combined = new CompositeAnnotations(parts);
                                    }
                                    second = new AnnotationsAttr(combined);
                                }
                            } else {
                                second = null;
                            }
                        } else {
                            if (second != null) {
                                AnnotationSet combined = first.annotations;
                                AnnotationSet other = second.annotations;
                                if (combined.isEmpty()) {
                                    combined = other;
                                } else if (!other.isEmpty()) {
                                    AnnotationSet[] parts = {combined, other};
                                    combined = new CompositeAnnotations(parts);
                                }
                                first = new AnnotationsAttr(combined);
                            }
                            second = first;
                        }
                        ListAdders.addIfNotNull(merged, second);
                    }
                    resultAttributes = AttrRegistry.create(merged);
                }
            }
            result = TypeOps.replace(result, null, resultAttributes, 1);
        }
        // The result carries the reconciled kind, not necessarily the substitute's original kind.
        return new TypeArgImpl(projectionKind2, result);
    }

    public final SimpleTypeNode expandArguments(SimpleTypeNode substitutedType, AliasExpansion substitutionContext, int depth) {
        // Expands each argument against the constructor parameter at its position, one level
        // deeper, and keeps star projections as they come back. Every other expanded argument gets
        // the nullability of the original argument's type, and then the type is rebuilt with the
        // new argument list.
        TypeCtor typeCtor = substitutedType.typeCtor();
        Iterable arguments = substitutedType.arguments();
        ArrayList arrayList = new ArrayList(IterableHelpers.sizeOrDefault(arguments, 10));
        int index = 0;
        for (Object obj : arguments) {
            int nextIndex = index + 1;
            if (index < 0) {
                CollectionErrors.throwIndexOverflow();
                throw null;
            }
            TypeArg projection = (TypeArg) obj;
            TypeArg expandedProjection = expandTypeProjection(projection, substitutionContext, (TypeParam) typeCtor.getParameters().get(index), depth + 1);
            if (!expandedProjection.isStar()) {
                expandedProjection = new TypeArgImpl(expandedProjection.projectionKind(), TypeUtils.copyNullability(expandedProjection.getType(), projection.getType().isNullable()));
            }
            arrayList.add(expandedProjection);
            index = nextIndex;
        }
        return TypeOps.replace(substitutedType, arrayList, null, 2);
    }
}
