/*
 * Pairs a property name with a type result; as an item matcher it accepts a name only if it equals
 * the stored property name, and toString prints both fields.
 */
package unnamed;

public final class InlineClassRepresentation extends ItemMatcher {
    public final SymbolName underlyingPropertyName;
    public final ShapeResult underlyingType;

    public InlineClassRepresentation(SymbolName underlyingPropertyName, ShapeResult underlyingType) {
        this.underlyingPropertyName = underlyingPropertyName;
        this.underlyingType = underlyingType;
    }

    @Override
    public final boolean matches(SymbolName name) {
        return this.underlyingPropertyName.equals(name);
    }

    @Override
    public final String toString() {
        return "InlineClassRepresentation(underlyingPropertyName=" + this.underlyingPropertyName + ", underlyingType=" + this.underlyingType + ")";
    }
}
