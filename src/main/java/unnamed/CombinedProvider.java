/*
 * Chains two TypeTransformer instances into one. Each flag is true if either part reports it.
 * Annotation and argument mappings run through the first and then the second. Projection lookup
 * asks the first and falls back to the second only when the first returns null. The order of the
 * pair therefore matters for every mapping.
 */
package unnamed;

public final class CombinedProvider extends TypeTransformer {
    public final TypeTransformer first;
    public final TypeTransformer second;

    public CombinedProvider(TypeTransformer typeTransformer, TypeTransformer typeTransformer2) {
        this.first = typeTransformer;
        this.second = typeTransformer2;
    }

    @Override
    public final boolean hasFlexible() {
        return this.first.hasFlexible() || this.second.hasFlexible();
    }

    @Override
    public final boolean hasPrimitive() {
        return this.first.hasPrimitive() || this.second.hasPrimitive();
    }

    @Override
    public final Annotations mapAnnotations(Annotations annotations) {
        return this.second.mapAnnotations(this.first.mapAnnotations(annotations));
    }

    @Override
    public final TypeResult findProjection(TypeRef typeRef) {
        TypeResult projection = this.first.findProjection(typeRef);
        if (projection == null) {
            return this.second.findProjection(typeRef);
        }
        return projection;
    }

    @Override
    public final TypeRef mapArgument(int i, TypeRef typeRef) {
        // The same index i goes to both stages; only the type is threaded through from first to
        // second.
        return this.second.mapArgument(i, this.first.mapArgument(i, typeRef));
    }
}
