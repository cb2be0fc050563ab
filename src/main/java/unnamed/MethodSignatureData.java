/*
 * Value holder for a method's return type, value parameters, type parameters and error list, with
 * equality over all four.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class MethodSignatureData {
    public final List errors;
    public final TypeRef returnType;
    public final ArrayList typeParameters;
    public final List valueParameters;

    public MethodSignatureData(TypeRef typeRef, List list, ArrayList arrayList, List list2) {
        this.returnType = typeRef;
        this.valueParameters = list;
        this.typeParameters = arrayList;
        this.errors = list2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof MethodSignatureData) {
                MethodSignatureData methodSignatureData = (MethodSignatureData) obj;
                return this.returnType.equals(methodSignatureData.returnType) && this.valueParameters.equals(methodSignatureData.valueParameters) && this.typeParameters.equals(methodSignatureData.typeParameters) && this.errors.equals(methodSignatureData.errors);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // 961 is 31 squared, giving the return type the first slot. The valueParameters are folded
        // in through HashCombiner and the typeParameters hash is added. 1237, the hash Java gives
        // Boolean false, matches the fixed hasStableParameterNames=false, and errors is added
        // last.
        return this.errors.hashCode() + ((((this.typeParameters.hashCode() + HashCombiner.combine(this.valueParameters, this.returnType.hashCode() * 961, 31)) * 31) + 1237) * 31);
    }

    @Override
    public final String toString() {
        TypeRef typeRef = this.returnType;
        List list = this.valueParameters;
        ArrayList arrayList = this.typeParameters;
        List list2 = this.errors;
        StringBuilder sb = new StringBuilder();
        sb.append("MethodSignatureData(returnType=");
        sb.append(typeRef);
        // receiverType and hasStableParameterNames are printed as fixed text, not read from
        // fields.
        sb.append(", receiverType=null, valueParameters=");
        sb.append(list);
        sb.append(", typeParameters=");
        sb.append(arrayList);
        sb.append(", hasStableParameterNames=false, errors=");
        // Appends the errors list and then the closing parenthesis.
        return StringBuilderHelper.appendWithSuffix(sb, list2, ')');
    }
}
