/*
 * Wraps a plain type together with a second type model kept as its enhancement, and answers type
 * questions through the wrapped delegate. Each transforming method rebuilds the wrapper around the
 * delegate's result and carries the enhancement along, so the enhancement survives annotation
 * replacement and refinement. getDelegate and getOrigin both expose the wrapped type, and
 * getEnhancement exposes the stored model.
 */
package unnamed;

public final class EnhancedForWarningsType extends DelegatingPlainType implements EnhancedType {
   public final PlainType delegate;
   public final TypeModel annotations;

   public EnhancedForWarningsType(PlainType delegate, TypeModel annotations) {
      this.delegate = delegate;
      this.annotations = annotations;
   }

   @Override // DelegatingPlainType
   public final PlainType getDelegate() {
      return this.delegate;
   }

   @Override // DelegatingPlainType
   public final DelegatingPlainType replaceDelegate(PlainType delegate) {
      return new EnhancedForWarningsType(delegate, this.annotations);
   }

   @Override // EnhancedType
   public final ResolvedType getOrigin() {
      return this.delegate;
   }

   @Override // PlainType
   public final PlainType markNullableSimple(boolean newNullability) {
      // Nullability is applied on both sides: the delegate and the unwrapped enhancement are each
      // marked, then joined again by withEnhancement, so the two agree.
      return (PlainType) EnhancementSupport.withEnhancement(this.delegate.markNullableSimple(newNullability), this.annotations.unwrapType().markNullable(newNullability));
   }

   @Override // ResolvedType
   public final ResolvedType refine(TypeRefiner kotlinTypeRefiner) {
      // Forwards to refineSimple, so both refine entry points give the same result.
      return this.refineSimple(kotlinTypeRefiner);
   }

   @Override // PlainType
   public final PlainType refineSimple(TypeRefiner kotlinTypeRefiner) {
      // Only the delegate is refined; the enhancement is reattached as it was.
      return (PlainType) EnhancementSupport.withEnhancement(this.delegate.refineSimple(kotlinTypeRefiner), this.annotations);
   }

   @Override // ResolvedType
   public final ResolvedType replaceAnnotations(AnnotationSet newAnnotations) {
      // New annotations go on the delegate only; the enhancement keeps its own.
      return new EnhancedForWarningsType(this.delegate.replaceAnnotationsSimple(newAnnotations), this.annotations);
   }

   @Override // PlainType
   public final PlainType replaceAnnotationsSimple(AnnotationSet newAnnotations) {
      return new EnhancedForWarningsType(this.delegate.replaceAnnotationsSimple(newAnnotations), this.annotations);
   }

   @Override // EnhancedType
   public final TypeModel getEnhancement() {
      return this.annotations;
   }

   @Override 
   public final String toString() {
      return "[@EnhancedForWarnings(" + this.annotations + ")] " + this.delegate;
   }

   @Override // TypeModel
   public final TypeModel withAnnotations(AnnotationSet newAnnotation) {
      // Same effect as replaceAnnotationsSimple: the delegate gets the annotations and the
      // enhancement is kept.
      return new EnhancedForWarningsType(this.delegate.replaceAnnotationsSimple(newAnnotation), this.annotations);
   }
}
