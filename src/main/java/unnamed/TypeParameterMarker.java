/*
 * Documented annotation kept at runtime for type uses and type parameters, carrying the
 * NonNullAnnotation and QualifierMarker meta-annotations.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(value={ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Retention(value=RetentionPolicy.RUNTIME)
@NonNullAnnotation
@QualifierMarker
public @interface TypeParameterMarker {
}
