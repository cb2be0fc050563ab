/*
 * Documented marker annotation kept at runtime, itself annotated with QualifierMeta.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@QualifierMeta
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface RetainedMarker {
}
