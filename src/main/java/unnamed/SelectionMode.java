/*
 * Three shared modes that resolve a shape request through the scope's shape provider. Kind 0 uses
 * resolvePrimary, kind 1 throws, and any other kind uses resolveSecondary.
 */
package unnamed;

public final class SelectionMode extends ModeBase {
   public static final SelectionMode PRIMARY = new SelectionMode((byte)0);
   public static final SelectionMode UNSUPPORTED = new SelectionMode((byte)1);
   public static final SelectionMode SECONDARY = new SelectionMode((byte)2);
   public final byte kind;

   public SelectionMode(byte kind) {
      this.kind = kind;
   }

   @Override
   public final ShapeResult resolve(ShapeScope scope, ShapeRequest request) {
      switch(this.kind) {
      case 0:
         return scope.shapes.resolvePrimary(request);
      case 1:
         // The UNSUPPORTED instance must never be asked to resolve a request.
         throw new UnsupportedOperationException("Should not be called");
      default:
         return scope.shapes.resolveSecondary(request);
      }
   }
}
