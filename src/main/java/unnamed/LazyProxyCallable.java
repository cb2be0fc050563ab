/*
 * Packs many unrelated deferred computations into one no-argument callable: the byte kind picks a
 * branch in invoke, and the payload is cast to whatever that branch needs. Branches build objects
 * such as state factories, reflection data, database helpers and printers, or run side effects
 * such as dispose, perform and removing a file path. Others compute name sets, annotation-argument
 * maps, inherited members or a content-based map hash. invoke stores nothing, so each call repeats
 * its branch's work, and any throwable from a branch leaves through rethrow.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.focus.FocusState;
import androidx.compose.ui.graphics.Shape;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LazyProxyCallable extends ArityLambda implements NoArgAction {
    /**
     * Selects the branch of invoke; any value outside 0 to 28 runs the default branch.
     */
    public final byte kind;
    /**
     * Input of the selected branch; its runtime type must match the cast in that branch, or invoke
     * ends in a ClassCastException.
     */
    public final Object payload;

    public LazyProxyCallable(final byte kind, final Object payload) {
        super(0);
        this.kind = kind;
        this.payload = payload;
    }

    // The first argument is not kept.
    public LazyProxyCallable(final Object owner, final Object payload, final byte kind) {
        super(0);
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        try {
            int n = 0;
            Application application = null;
            Object result = null;
            switch (this.kind) {
                // The default label is written first, but Java matches the explicit case labels
                // wherever they appear, so this branch runs only for unlisted kinds.
                default: {
                    ContextBundleSource source = (ContextBundleSource) this.payload;
                    Context context = source.context;
                    Context applicationContext;
                    if (context != null) {
                        applicationContext = context.getApplicationContext();
                    } else {
                        applicationContext = null;
                    }
                    // Only an application context that is an Application instance is passed on; a
                    // null context or any other Context type leaves the factory's Application
                    // argument null.
                    if (applicationContext instanceof Application) {
                        application = (Application) applicationContext;
                        result = application;
                    }
                    Bundle bundle = source.arguments();
                    return new StateFactory(application, source, bundle);
                }
                case 28: {
                    DisposableResource resource = (DisposableResource) this.payload;
                    resource.dispose();
                    return UnitValue.INSTANCE;
                }

                case 27: {
                    // The held type function is invoked and its result cast to TypeModel, so a
                    // result of another type fails with ClassCastException.
                    return (TypeModel) (TypeLike) ((LazyTypeHolder) this.payload).computeType.invoke();
                }
                case 26: {
                    return ((PlaybackSource) this.payload).getCurrentPosition();
                }

                case 25: {
                    QualifiedName qualifiedName = ((PropertyHolder) this.payload).container.qualifiedName;
                    return null;
                }
                case 24: {
                    Iterable upperBounds = ((TypeParameterRef) this.payload).typeVariable.getUpperBounds();
                    // The list is presized through CollectionSizes.sizeOrDefault with 10 as its
                    // default argument, and each upper bound is wrapped in a ReflectedType with a
                    // null second argument.
                    ArrayList items = new ArrayList(CollectionSizes.sizeOrDefault(upperBounds, 10));

                    for (TypeModel bound : (Iterable<TypeModel>) upperBounds) {
                        items.add(new ReflectedType(bound, null));
                    }

                    return items;
                }
                case 23: {
                    // Kinds 21 to 23 each build a new reflection data object from their part on
                    // every call.
                    return new ReflectedPropertyData((ReflectedPropertyPart) this.payload);
                }
                case 22: {
                    return new ReflectedPackageData((ReflectedPackagePart) this.payload);
                }
                case 21: {
                    return new ReflectedClassData((ReflectedClassPart) this.payload);
                }
                case 20: {
                    return LazyValues.of(((JavaTypeSource) this.payload).value());
                }
                case 19: {
                    ScopeCollector collector = (ScopeCollector) this.payload;
                    PackageFragment fragment = collector.packageFragment;
                    NoArgAction provider = fragment.classFilesProvider;
                    PropertyMeta property = PackageFragment.PROPERTIES[0];
                    // The provider is invoked for a map of class-file records, and only its values
                    // are used, in the map's iteration order.
                    Iterable records = (Iterable) ((Map) provider.invoke()).values();
                    ArrayList scopes = new ArrayList();

                    for (ClassFileRecord record : (Iterable<ClassFileRecord>) records) {
                        LoadedScope resolved = ((LoaderComponents) collector.components.value).scopeFactory.createScope(fragment, record);
                        // A record for which the scope factory returns null contributes no scope.
                        if (resolved != null) {
                            scopes.add(resolved);
                        }
                    }

                    // The scopes pass through OverridingStrategy.compact before being copied into
                    // a DeclarationScope array.
                    return (DeclarationScope[]) OverridingStrategy.compact(scopes).toArray(new DeclarationScope[0]);
                }
                case 18: {
                    BuiltinsHolder holder = (BuiltinsHolder) this.payload;
                    BuiltinsInitializer initializer = holder.initializer;
                    // The initializer runs once: its result is returned and the holder's field is
                    // cleared, so a later invoke on the same holder takes the else branch and
                    // calls ErrorHelpers.fail.
                    if (initializer != null) {
                        BuiltinsSettings settings = (BuiltinsSettings) initializer.invoke();
                        holder.initializer = null;
                        result = settings;
                    } else {
                        ErrorHelpers.fail("JvmBuiltins instance has not been initialized properly");
                    }
                    return result;
                }
                case 17: {
                    AnnotationArgument argument = ((TargetAnnotationRef) this.payload).argument;
                    ArrayValueConstant targets;
                    // An array argument maps all its elements, a single enum argument is mapped as
                    // a one-element list, and any other argument kind gives no targets.
                    if (argument instanceof ArrayArgument) {
                        Map targetNames = TargetMapper.targetNames;
                        targets = TargetMapper.mapTargets(((ArrayArgument) argument).elements());
                    } else if (argument instanceof EnumArgument) {
                        Map targetNames = TargetMapper.targetNames;
                        targets = TargetMapper.mapTargets(Collections.singletonList(argument));
                    } else {
                        targets = null;
                    }

                    if (targets != null) {
                        result = Collections.singletonMap(ArgumentNames.targetKey, targets);
                    }

                    // Without mapped targets the branch yields the shared empty map rather than
                    // null; otherwise it yields a one-entry map under the target key.
                    return result == null ? EmptyMapValue.INSTANCE : result;
                }
                case 16: {
                    Map targetNames = TargetMapper.targetNames;
                    AnnotationArgument argument = ((RetentionAnnotationRef) this.payload).argument;
                    EnumArgument enumArgument;
                    if (argument instanceof EnumArgument) {
                        enumArgument = (EnumArgument) argument;
                    } else {
                        enumArgument = null;
                    }

                    MappedRetention retention;
                    EnumValueConstant constant;
                    // Only an enum argument whose entry name is found in retentionNames gives a
                    // value, rebuilt as the entry of the retention enum class named after the
                    // mapped retention's name().
                    if (enumArgument != null && (retention = (MappedRetention) TargetMapper.retentionNames.get(enumArgument.entryName().asString())) != null) {
                        ClassIdentifier classId = ClassIdentifier.topLevel(KnownNames.retentionEnumClass);
                        SimpleName entryName = SimpleName.identifier(retention.name());
                        constant = new EnumValueConstant(classId, entryName);
                    } else {
                        constant = null;
                    }

                    if (constant != null) {
                        result = Collections.singletonMap(ArgumentNames.retentionKey, constant);
                    }

                    // Same empty-map fallback as the targets branch.
                    return result == null ? EmptyMapValue.INSTANCE : result;
                }
                case 15: {
                    ShapeSpec spec = (ShapeSpec) this.payload;
                    Shape shape = spec.shape;
                    ShapeStyle style = spec.style;
                    return new ShapedNode(shape, style);
                }
                case 14: {
                    ScopeMemberCollector collector = (ScopeMemberCollector) this.payload;
                    // The collector's declared functions come first in the result, followed by the
                    // overrides generated from supertypes.
                    List functions = collector.declaredFunctions();
                    ArrayList generated = new ArrayList(3);
                    ClassOwner owner = collector.owner;
                    Iterable supertypes = (Iterable) owner.typeConstructor().supertypes();
                    ArrayList descriptors = new ArrayList();

                    // Descriptors are gathered from every supertype's member scope, passing null
                    // and 3 to the query, and only the CallableItem results are kept.
                    for (TypeModel supertype : (Iterable<TypeModel>) supertypes) {
                        CollectionOps.addAll(descriptors, (Iterable) ScopeQueries.contributedDescriptors(supertype.memberScope(), null, 3));
                    }

                    ArrayList callables = new ArrayList();
                    for (Object descriptor : descriptors) {
                        if (descriptor instanceof CallableItem) {
                            callables.add(descriptor);
                        }
                    }

                    // Grouping by name in a LinkedHashMap keeps first-seen order, so names are
                    // processed in the order the supertypes produced them.
                    LinkedHashMap byName = new LinkedHashMap();
                    for (Object callable : callables) {
                        SimpleName callableName = ((CallableItem) callable).getName();
                        Object group = byName.get(callableName);
                        if (group == null) {
                            group = new ArrayList();
                            byName.put(callableName, group);
                        }
                        ((List) group).add(callable);
                    }

                    for (Map.Entry entry : (Set<Map.Entry>) byName.entrySet()) {
                        SimpleName memberName = (SimpleName) entry.getKey();
                        Iterable group = (List) entry.getValue();
                        LinkedHashMap byKind = new LinkedHashMap();

                        for (Object callable : group) {
                            // Within one name, members are split by whether they are FunctionLike,
                            // so functions and other callables of the same name reach
                            // generateOverrides as separate groups.
                            Boolean isFunction = (CallableItem) callable instanceof FunctionLike;
                            Object sameKind = byKind.get(isFunction);
                            if (sameKind == null) {
                                sameKind = new ArrayList();
                                byKind.put(isFunction, sameKind);
                            }
                            ((List) sameKind).add(callable);
                        }

                        for (Map.Entry kindEntry : (Set<Map.Entry>) byKind.entrySet()) {
                            boolean isFunction = (Boolean) kindEntry.getKey();
                            List members = (List) kindEntry.getValue();
                            OverrideChecker checker = OverrideChecker.DEFAULT;
                            Collection declared;
                            // Only function groups are matched against the class's own declared
                            // functions of that name; other groups are checked against an empty
                            // declared list.
                            if (isFunction) {
                                ArrayList sameName = new ArrayList();
                                declared = sameName;
                                Iterator iterator = functions.iterator();
                                while (iterator.hasNext()) {
                                    Object function = iterator.next();
                                    if (Equality.areEqual(((FunctionLike) function).getName(), memberName)) {
                                        sameName.add(function);
                                    }
                                }
                            } else {
                                declared = EmptyListValue.INSTANCE;
                            }

                            // Each group goes to the default checker with a
                            // ConflictReportingStrategy that appends fake overrides to generated;
                            // a conflict throws IllegalStateException, which leaves invoke through
                            // rethrow.
                            checker.generateOverrides(memberName, members, declared, owner, new ConflictReportingStrategy(generated, collector));
                        }
                    }

                    // The generated overrides are trimmed before being appended after the declared
                    // functions.
                    return CollectionOps.plus(functions, ListTrimming.trimmed(generated));
                }
                case 13: {
                    HelperSpec spec = (HelperSpec) this.payload;
                    OpenCallback callback = spec.callback;
                    Context context = spec.context;
                    String name = spec.name;
                    SQLiteOpenHelper helper;
                    // A null name, or the no-backup flag being off, keeps spec.name unchanged;
                    // otherwise the name becomes an absolute path inside the app's no-backup files
                    // directory. Example: name a.db becomes that directory's path followed by
                    // /a.db.
                    if (name == null || !spec.useNoBackupDirectory) {
                        String plainName = spec.name;
                        TypedDelegate dbRef = new TypedDelegate((byte) 17);
                        boolean allowDataLoss = spec.allowDataLossOnRecovery;
                        helper = new OpenHelperImpl(context, plainName, dbRef, callback, allowDataLoss);
                    } else {
                        File noBackupFilesDir = context.getNoBackupFilesDir();
                        String absolutePath = new File(noBackupFilesDir, name).getAbsolutePath();
                        TypedDelegate dbRef = new TypedDelegate((byte) 17);
                        boolean allowDataLoss = spec.allowDataLossOnRecovery;
                        helper = new OpenHelperImpl(context, absolutePath, dbRef, callback, allowDataLoss);
                    }

                    // Write-ahead logging is applied to the helper after construction, whichever
                    // branch built it.
                    helper.setWriteAheadLoggingEnabled(spec.writeAheadLoggingEnabled);
                    return helper;
                }
                case 12: {
                    Object lock = OpenFileRegistry.lock;
                    File file = (File) this.payload;
                    // The file's absolute path is removed from openPaths while
                    // OpenFileRegistry.lock is held.
                    synchronized (lock) {
                        OpenFileRegistry.openPaths.remove(file.getAbsolutePath());
                    }
                    return UnitValue.INSTANCE;
                }

                case 11: {
                    DeferredHost host = (DeferredHost) this.payload;
                    KindedFunction function = new KindedFunction((byte) 2, host);
                    return function;
                }

                case 10: {
                    LazyMember member = (LazyMember) this.payload;
                    ResolveContext context = member.context;
                    // The member's proto is loaded with the context's name table, and the loaded
                    // result is turned into a new list on every call.
                    return CollectionOps.toList(((Components) context.components).loader.load(member.proto, (NameTable) context.nameTable));
                }

                case 9: {
                    Iterable keys = (Iterable) (Collection) ((LinkedHashMap) ((ClassRegistry) this.payload).index.entries).keySet();
                    ArrayList matching = new ArrayList();

                    for (Object key : keys) {
                        ClassIdentifier classId = (ClassIdentifier) key;
                        // Keeps class ids whose relative name has a root parent and that are not
                        // in the excluded set, in the index's insertion order.
                        if (classId.relativeName.parent().isRoot() && !BuiltinClassIds.excluded.contains(classId)) {
                            matching.add(key);
                        }
                    }

                    // Only the short names of the kept ids are returned.
                    ArrayList names = new ArrayList(CollectionSizes.sizeOrDefault(matching, 10));
                    for (ClassIdentifier classId : (ArrayList<ClassIdentifier>) matching) {
                        names.add(classId.shortName());
                    }
                    return names;
                }
                case 8: {
                    ClassMemberNames memberNames = (ClassMemberNames) this.payload;
                    HashSet set = new HashSet();
                    LoadedClass loadedClass = (LoadedClass) memberNames.owner;
                    SupertypeSource typeSource = loadedClass.typeSource;
                    ResolveContext context = loadedClass.context;
                    ClassRecord proto = loadedClass.proto;
                    Iterator supertypes = typeSource.supertypes().iterator();

                    while (supertypes.hasNext()) {
                        // Names of simple functions and properties visible through each
                        // supertype's member scope are collected; every other descriptor kind is
                        // skipped.
                        Iterator members = ScopeQueries.contributedDescriptors(((TypeModel) supertypes.next()).memberScope(), null, 3).iterator();
                        while (members.hasNext()) {
                            NamedItem member = (DeclarationItem) members.next();
                            if (!(member instanceof SimpleFunctionItem) && !(member instanceof PropertyItem)) {
                                continue;
                            }
                            set.add(member.getName());
                        }
                    }

                    // Names of the class's own function and property records are resolved from
                    // their indexes through the context's name table; the HashSet drops duplicate
                    // names.
                    for (FunctionRecord function : (List<FunctionRecord>) proto.functions) {
                        set.add(NameSets.resolveName((NameTable) context.nameTable, function.nameIndex));
                    }

                    for (PropertyRecord property : (List<PropertyRecord>) proto.properties) {
                        set.add(NameSets.resolveName((NameTable) context.nameTable, property.nameIndex));
                    }

                    return NameSets.union(set, set);
                }
                case 7: {
                    PrinterOptions source = ((DescriptorPrinter) this.payload).options;
                    PrinterOptions copy = new PrinterOptions();

                    // Copies the options through reflection: each instance field whose value is a
                    // PropertyDelegate has its current value read and stored in the copy as a new
                    // OptionDelegate tied to the copy.
                    for (Field field : PrinterOptions.class.getDeclaredFields()) {
                        // skip static fields
                        if ((field.getModifiers() & 8) == 0) {
                            field.setAccessible(true);
                            Object fieldValue = field.get(source);
                            PropertyDelegate delegate;
                            // A field holding anything other than a PropertyDelegate keeps the
                            // value the fresh PrinterOptions gave it.
                            if (fieldValue instanceof PropertyDelegate) {
                                delegate = (PropertyDelegate) fieldValue;
                            } else {
                                delegate = null;
                            }

                            if (delegate != null) {
                                TextPrefixKt.startsWith(field.getName(), "is", false);
                                ClassReference ownerClass = ReflectionSupport.factory.classReference(PrinterOptions.class);
                                String fieldName = field.getName();
                                String capitalized = field.getName();
                                // Builds the getter name by upper-casing the first character;
                                // example: a field called modifiers gives getModifiers, and an
                                // empty name would give just get.
                                if (capitalized.length() > 0) {
                                    capitalized = Character.toUpperCase(capitalized.charAt(0)) + capitalized.substring(1);
                                }

                                String getterName = "get".concat(capitalized);
                                // The delegate is read against the source options through a
                                // PropertyReference for the field and its getter name.
                                Object value = delegate.getValue(source, new PropertyReference(ownerClass, fieldName, getterName));
                                field.set(copy, new OptionDelegate(value, copy));
                            }
                        }
                    }
                    // After copying, two known annotation names are added to the copy's excluded
                    // annotations.
                    copy.setExcludedAnnotations(NameSets.union(copy.excludedAnnotations(), ArrayConversions.toSet(new QualifiedName[]{KnownNames.excludedAnnotation, KnownNames.secondExcludedAnnotation})));
                    // The copy is locked only after every field and the exclusion set are written,
                    // and then it is handed to a new DescriptorPrinter; the source options are
                    // left unchanged.
                    copy.locked = true;
                    return new DescriptorPrinter(copy);
                }

                case 6: {
                    MutableState state = (MutableState) this.payload;
                    return (FocusState) state.getValue();
                }
                case 5: {
                    return ((TypedEntity) this.payload).getType();
                }
                case 4: {
                    IndexedRef ref = (IndexedRef) this.payload;
                    return ref.owner.itemAt(ref.index).resolve();
                }
                case 3: {
                    for (Map.Entry entry : (Set<Map.Entry>) ((Map) this.payload).entrySet()) {
                        String key = (String) entry.getKey();
                        Object value = entry.getValue();
                        // Array values are hashed by content with the matching Arrays.hashCode
                        // overload, so arrays with equal contents hash equally; any other value
                        // uses its own hashCode.
                        int valueHash = value instanceof boolean[] ? Arrays.hashCode((boolean[]) value)
                                : value instanceof char[] ? Arrays.hashCode((char[]) value)
                                : value instanceof byte[] ? Arrays.hashCode((byte[]) value)
                                : value instanceof short[] ? Arrays.hashCode((short[]) value)
                                : value instanceof int[] ? Arrays.hashCode((int[]) value)
                                : value instanceof float[] ? Arrays.hashCode((float[]) value)
                                : value instanceof long[] ? Arrays.hashCode((long[]) value)
                                : value instanceof double[] ? Arrays.hashCode((double[]) value)
                                : value instanceof Object[] ? Arrays.hashCode((Object[]) value) : value.hashCode();
                        // Each entry adds (key hash times 127) XOR value hash, and summing makes
                        // the total independent of iteration order. Example: key hash 1 and value
                        // hash 2 add 127 ^ 2 = 125. The int sum wraps on overflow.
                        n += key.hashCode() * 127 ^ valueHash;
                    }

                    return n;
                }
                case 2: {
                    DeferredInit deferred = (DeferredInit) this.payload;
                    deferred.perform();
                    return UnitValue.INSTANCE;
                }

                case 1: {
                    SupertypeSource source = (SupertypeSource) this.payload;
                    // Supertypes are recomputed on every invoke and wrapped in a new snapshot.
                    Collection supertypes = source.computeSupertypes();
                    return new SupertypeSnapshot(supertypes);
                }

                case 0: {
                    NameSetSource source = (NameSetSource) this.payload;
                    Set extraNames = source.extraNames();
                    // A null extra-name set makes the whole result null; otherwise own names, the
                    // delegate's names and the extra names are unioned in that order.
                    return extraNames != null
                            ? NameSets.union(NameSets.union(source.ownNames(), (Iterable) source.delegate.names()), (Iterable) extraNames)
                            : null;
                }
            }
        } catch (Throwable thrown) {
            // Catching Throwable and passing it to rethrow lets invoke declare no checked
            // exceptions while callers still receive the original throwable type.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as from reflection) unchanged.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
