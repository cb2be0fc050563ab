/*
 * Runtime-retained annotation for type uses and type parameters that bundles three
 * meta-annotations, so readers of it also see QualifierMarker, NonNullAnnotation and
 * TypeUseMarker.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@QualifierMarker
@NonNullAnnotation
@TypeUseMarker
public @interface TypeAnnotation3 {}
