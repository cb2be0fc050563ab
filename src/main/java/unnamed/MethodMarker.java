/*
 * Source-only method annotation, discarded after compiling, with a nested source-only annotation
 * whose empty target list allows no declarations.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface MethodMarker {
  @Retention(RetentionPolicy.SOURCE)
  @Target({})
  @interface EmptyTarget {
  }
}
