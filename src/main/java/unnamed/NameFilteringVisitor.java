/*
 * Annotation-argument visitor that ignores every argument except an array named "b". For that
 * array it returns an ArrayElementVisitor built from this instance. Every other callback does
 * nothing, and nested annotations get no visitor.
 */
package unnamed;

public final class NameFilteringVisitor implements BinaryVisitors.ArgumentVisitor {

   /**
    * MetadataReader kept by this visitor and reachable by the array visitor created from it.
    */
   public final MetadataReader owner;

   public NameFilteringVisitor(MetadataReader owner) {
      super();
      this.owner = owner;
   }

   @Override
   public final void visitEnd() {}

   @Override
   public final void visitClassLiteral(Identifier name, ClassLiteral value) {}

   // Only the array argument named "b" gets a visitor.
   @Override
   public final BinaryVisitors.ArrayVisitor visitArray(Identifier name) {
      // The match is on the exact text of the name, so any other array name falls through to null.
      if ("b".equals(name.asText())) {
         return new ArrayElementVisitor(this);
      }
      return null;
   }

   @Override
   public final void visitEnum(Identifier name, ClassRef enumClass, Identifier entryName) {}

   @Override
   public final BinaryVisitors.ArgumentVisitor visitAnnotation(ClassRef classRef, Identifier name) {
      return null;
   }

   @Override
   public final void visit(Identifier name, Object value) {}
}
