/*
 * Documented marker for type uses and type parameters, readable by reflection at runtime and
 * itself annotated with DefaultQualifierForUse2.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Documented
@DefaultQualifierForUse2
public @interface TypeUseMarker2 {
}
