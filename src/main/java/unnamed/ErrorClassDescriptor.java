/*
 * Describes a class that could not be resolved. It lives in the error module, owns one primary
 * constructor whose return type is an ERROR_CLASS error type, and exposes an error member scope.
 * Substitution returns the same instance, and toString prints only the name.
 */
package unnamed;

import java.util.Collections;

public final class ErrorClassDescriptor extends ClassDescriptorBase {

    public ErrorClassDescriptor(DeclarationName name) {
        super(ErrorTypes.ERROR_MODULE, name, 3, 1, EmptyList.INSTANCE, SourceElements.NO_SOURCE);
        // The constructor is built before initialize, which needs it both inside the constructor
        // set and as the primary constructor.
        ClassConstructor primaryConstructor = new ClassConstructor(this, null, AnnotationsHolder.EMPTY, true, 1, SourceDefaults.NO_SOURCE);
        primaryConstructor.initialize(EmptyList.INSTANCE, VisibilityConstants.CONSTRUCTOR_VISIBILITY);
        ErrorMemberScope scope = ErrorTypes.createErrorScope(9, false, primaryConstructor.getName().value, "");
        ErrorConstructor errorTypeConstructor = ErrorTypes.createErrorTypeConstructor(ErrorKind.ERROR_CLASS, new String[0]);
        primaryConstructor.returnType = new ErrorTypeValue(errorTypeConstructor, scope, ErrorKind.ERROR_CLASS, EmptyList.INSTANCE, false, new String[0]);
        initialize(scope, Collections.singleton(primaryConstructor), primaryConstructor);
    }

    @Override
    public final ClassSymbol substituteClass(Substitutor substitutor) {
        return this;
    }

    @Override
    public final DeclarationSymbol substituteDeclaration(Substitutor substitutor) {
        return this;
    }

    @Override
    public final String toString() {
        return getName().asString();
    }

    @Override
    public final MemberScopeBase getMemberScope(TypeRefiner kotlinTypeRefiner) {
        // Builds a new error scope on every call and passes the refiner's toString where
        // construction passed an empty string.
        return ErrorTypes.createErrorScope(9, false, getName().value, kotlinTypeRefiner.toString());
    }
}
