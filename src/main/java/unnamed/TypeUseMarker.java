package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.Nullable;
import javax.annotation.meta.TypeQualifierNickname;

/**
 * Marker kept at runtime, usable on type uses and type parameters, meta-annotated with Nullable.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE_USE, ElementType.TYPE_PARAMETER })
@TypeQualifierNickname
@Nullable
public @interface TypeUseMarker {
}
