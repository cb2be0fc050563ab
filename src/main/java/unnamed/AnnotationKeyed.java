/*
 * Marker interface, with a nested variant parameterized by an annotation type.
 */
package unnamed;

import java.lang.annotation.Annotation;

public interface AnnotationKeyed {
  interface AnnotationTyped<S extends Annotation> extends AnnotationKeyed {}
}
