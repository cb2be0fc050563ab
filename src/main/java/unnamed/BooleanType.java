/*
 * Named value type for Boolean; BOOLEAN pairs that name with ReflectionRuleFunction.BOOLEAN_TYPE.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class BooleanType extends NamedValueType {
    public static final BooleanType BOOLEAN = new BooleanType("Boolean", ReflectionRuleFunction.BOOLEAN_TYPE);

    public BooleanType(String name, Function1 function) {
        super(name, function);
    }
}
