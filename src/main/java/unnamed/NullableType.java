/*
 * Documented, runtime-retained annotation for type uses and type parameters that itself carries
 * the @Nonnull meta-annotation.
 */
package unnamed;

import javax.annotation.Nonnull;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Nonnull
public @interface NullableType {
}
