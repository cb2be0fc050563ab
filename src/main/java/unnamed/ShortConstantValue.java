/*
 * Constant holding a short whose type is the module's built-in short type; its text is the number
 * followed by .toShort(), so 7 gives 7.toShort().
 */
package unnamed;

public final class ShortConstantValue extends ConstValue {
    public ShortConstantValue(final short value) {
        super(value);
    }

    @Override
    public final TypeModel getType(final ModuleInfo module) {
        final BuiltinTypes builtIns = module.builtIns();
        final SimpleTypeModel type = builtIns.primitiveType(PrimitiveKind.SHORT);
        if (type == null) {
            BuiltinTypes.reportNull(58);
            throw null;
        }
        return type;
    }

    @Override
    public final String toString() {
        return ((Number) this.value).intValue() + ".toShort()";
    }
}
