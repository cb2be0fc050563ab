/*
 * Presents a fixed error property: the constructor builds one inner property declaration owned by
 * the error class, named <Error property> and given the error type, and most interface methods
 * forward to it or read its fields. A few answers are fixed here instead: isActual and
 * isHiddenForResolution return false, getUserData returns null, and getContextReceivers returns an
 * empty list after still calling the inner method. accept, copy and substitute all work on the
 * inner declaration rather than on this wrapper. setOverriddenProperties writes straight into the
 * inner object's field, so that state lives in the delegate.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Заглушка свойства-ошибки: почти все вызовы уходят во внутренний дескриптор.
 */
public final class DelegatingPropertyDescriptor implements PropertyDeclaration {
    /**
     * Set once in the constructor; public, so callers can also reach the inner declaration
     * directly.
     */
    public final PropertyDeclarationImpl delegate;

    public DelegatingPropertyDescriptor() {
        ErrorDeclarations owner = ErrorDeclarations.INSTANCE;
        ErrorClassDeclaration dummyOwner = ErrorDeclarations.ERROR_CLASS;
        DeclarationVisibility visibility = Visibilities.DEFAULT;
        // Builds the inner declaration on the error class with the fixed name; its type is set on
        // the next step.
        PropertyDeclarationImpl errorDescriptor = PropertyDeclarationImpl.create(dummyOwner, 3, true,
                DeclarationName.of("<Error property>"), 1, SourceElement.NONE);
        EmptyItemList emptyList;
        // Sets the error type, passing the same empty list instance in two argument slots and null
        // in the two middle ones.
        errorDescriptor.setType(ErrorDeclarations.ERROR_TYPE, emptyList = EmptyItemList.INSTANCE, null, null, emptyList);
        this.delegate = errorDescriptor;
    }

    @Override
    public final AnnotationSet getAnnotations() {
        return delegate.getAnnotations();
    }

    @Override
    public final DeclarationName getName() {
        return delegate.getName();
    }

    @Override
    public final DeclarationOwner getOwner() {
        return delegate.getOwner();
    }

    @Override
    public final TypeReference getType() {
        return delegate.getType();
    }

    @Override
    public final TypeReference getReturnType() {
        return delegate.getReturnType();
    }

    @Override
    public final ReceiverParameter getExtensionReceiver() {
        // Reads the inner field directly instead of a getter, as several accessors below also do.
        return delegate.extensionReceiver;
    }

    @Override
    public final List getTypeParameters() {
        return delegate.getTypeParameters();
    }

    @Override
    public final ReceiverParameter getDispatchReceiver() {
        return delegate.dispatchReceiver;
    }

    @Override
    public final DeclarationVisibility getVisibility() {
        return delegate.getVisibility();
    }

    @Override
    public final int getKind() {
        return delegate.getKind();
    }

    @Override
    public final boolean isExpected() {
        return delegate.expected;
    }

    @Override
    public final boolean isActual() {
        // Fixed false here, unlike isExpected, which reads the inner declaration.
        return false;
    }

    @Override
    public final boolean isLateInit() {
        return delegate.lateInit;
    }

    @Override
    public final boolean isMutable() {
        return delegate.mutable;
    }

    @Override
    public final boolean isHiddenForResolution() {
        return false;
    }

    @Override
    public final boolean isConst() {
        return delegate.constant;
    }

    @Override
    public final boolean isExternal() {
        return delegate.external;
    }

    @Override
    public final PropertyGetter getGetter() {
        return delegate.getter;
    }

    @Override
    public final PropertySetter getSetter() {
        return delegate.setter;
    }

    @Override
    public final FieldDeclaration getBackingField() {
        return delegate.backingField;
    }

    @Override
    public final FieldDeclaration getDelegateField() {
        return delegate.delegateField;
    }

    @Override
    public final List getContextReceivers() {
        // The inner result is discarded; callers always get the immutable shared empty list.
        delegate.getContextReceivers();
        return Collections.EMPTY_LIST;
    }

    @Override
    public final SourceElement getSource() {
        return delegate.getSource();
    }

    @Override
    public final List getValueParameters() {
        return delegate.getValueParameters();
    }

    @Override
    public final boolean isDelegated() {
        return delegate.delegated;
    }

    @Override
    public final ContainingElement getContainingElement() {
        return delegate.getContainingElement();
    }

    @Override
    public final Object accept(DeclarationVisitor visitor, Object data) {
        // The visitor is handed the inner declaration as the property, not this wrapper.
        return visitor.visitProperty(delegate, data);
    }

    @Override
    public final Object getUserData(CallableDeclaration.Key key) {
        // No user data is kept; every key yields null.
        return null;
    }

    @Override
    public final CallableMember copy(DeclarationOwner owner, int modality, DeclarationVisibility visibility) {
        // Copying is left to the inner declaration with the same owner, modality and visibility.
        return this.delegate.copy(owner, modality, visibility);
    }

    @Override
    public final void setOverriddenProperties(Collection overriddenProperties) {
        // Stores the caller's collection object in the inner declaration without copying it.
        delegate.overriddenProperties = overriddenProperties;
    }

    @Override
    public final Collection getOverriddenDeclarations() {
        return delegate.getOverriddenDeclarations();
    }

    @Override
    public final int getModality() {
        return delegate.getModality();
    }

    @Override
    public final ArrayList getAccessors() {
        return delegate.getAccessors();
    }

    @Override
    public final PropertyDeclaration getOriginal() {
        return delegate.getOriginal();
    }

    @Override
    public final PropertyDeclaration substitute(TypeSubstitutor typeSubstitution) {
        // Substitution is also done by the inner declaration, bypassing this wrapper.
        return delegate.substitute(typeSubstitution);
    }
}
