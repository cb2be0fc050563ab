/*
 * Packs thirty one-argument functions into one class. Each instance carries a byte tag, and invoke
 * casts its argument to the type that tag expects and runs the matching branch. The companion
 * creates one shared instance per tag from 0 to 29, all with arity 1. The branches range from
 * Compose fade and slide values to reflection lookups, and to declaration checks that return an
 * error message, or null when the declaration passes.
 */
package unnamed

import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import java.lang.reflect.ParameterizedType

/**
 * ignoreResult selects the branch in invoke; tag 29, and any tag without a branch of its own,
 * falls to the final case.
 */
class ReflectionRuleFunction(

    arity: Int,

    @JvmField val ignoreResult: Byte

) : ArityLambda(arity), Function1<Any?, Any?> {

    override fun invoke(
        boasOperand: Any?,
    ): Any? {
        // Branches cast the argument without checking, so passing the wrong type for a tag throws
        // ClassCastException.
        when (ignoreResult.toInt()) {
            0 -> {
                return (boasOperand as ValueHolder).content
            }

            // Tags 1 and 3 build identical 700 ms fade-ins, and tags 2 and 4 identical fade-outs;
            // each call makes a new value.
            1 -> {
                return fadeIn(animationSpec = tween(durationMillis = 700))
            }

            2 -> {
                return fadeOut(animationSpec = tween(durationMillis = 700))
            }

            3 -> {
                return fadeIn(animationSpec = tween(durationMillis = 700))
            }

            4 -> {
                return fadeOut(animationSpec = tween(durationMillis = 700))
            }

            // Moves content left by its full width; a width of 300 gives IntOffset(-300, 0).
            5 -> {
                return IntOffset(
                    x = -(boasOperand as IntSize).width,
                    y = 0,
                )
            }

            6 -> {
                return IntOffset(0, 0)
            }

            // Returns the message when the function has no parameters at all, or when its last
            // parameter declares a default value or is a vararg; otherwise it returns null.
            7 -> {
                val lastParameter = (boasOperand as FunctionInfo).valueParameters().lastOrNull() as ValueParamInfo?
                val valid = !(lastParameter == null
                        || DescriptorHelpers.declaresDefaultValue(lastParameter)
                        || lastParameter.varargElementType() != null)
                return if (!valid) "last parameter should not have a default value or be a vararg" else null
            }

            // Passes (returns null) when the function belongs to Any itself or overrides a
            // function declared in Any. Otherwise it passes only in a value class, with the shape
            // equals(other: T) returning Boolean or Nothing, where T is the class type with star
            // arguments, plus exactly one parameter, no type parameters and no extension receiver.
            8 -> {
                val function = boasOperand as FunctionInfo
                val container = function.containingDeclaration()
                if (container is ClassInfo) {
                    if (BuiltInTypes.isBuiltInClass(container, KnownNames.ANY)) {
                        return null
                    }
                }
                // An override of an equals() declared in Any is accepted as is.
                for (overriddenFunction in function.overridden() as Iterable<*>) {
                    val overriddenContainer = (overriddenFunction as FunctionInfo).containingDeclaration()
                    if (overriddenContainer is ClassInfo) {
                        if (BuiltInTypes.isBuiltInClass(overriddenContainer, KnownNames.ANY)) {
                            return null
                        }
                    }
                }
                // The value-class signature test runs only when the container is a value class
                // with a default type; a function with any other name fails it.
                val declaration = function.containingDeclaration()
                var valueClass: ClassInfo? = if (declaration is ClassInfo) declaration else null
                if (valueClass != null) {
                    if (!ClassKinds.isValueClass(valueClass)) {
                        valueClass = null
                    }
                    if (valueClass != null) {
                        val defaultType = valueClass.defaultType()
                        if (defaultType != null) {
                            val starred = TypeOps.withStarArguments(defaultType)
                            if (starred != null) {
                                val returnType = function.returnType
                                if (returnType != null && function.name == OperatorNames.EQUALS) {
                                    if ((BuiltInTypes.isTypeOfClass(returnType, KnownNames.BOOLEAN)
                                                || BuiltInTypes.isNothing(returnType))
                                        && function.valueParameters().size == 1
                                        && TypeOps.withStarArguments(
                                            (function.valueParameters()[0] as ValueParamInfo).type
                                        ) == starred
                                        && function.typeParameters().isEmpty()
                                        && function.extensionReceiver() == null
                                    ) {
                                        return null
                                    }
                                }
                            }
                        }
                    }
                }
                // The hint about defining a typed equals is added only when the container is a
                // value class.
                val builder = StringBuilder("must override ''equals()'' in Any")
                if (ClassKinds.isValueClass(function.containingDeclaration())) {
                    builder.append(
                        " or define ''equals(other: " + TypeRenderer.SHORT.renderType(
                            TypeOps.withStarArguments((function.containingDeclaration() as ClassInfo).defaultType())
                        ) + "): Boolean''"
                    )
                }
                return builder.toString()
            }

            // Checks against the dispatch receiver, or the extension receiver when there is none,
            // and passes when the return type is a subtype of the receiver type. A function with
            // neither receiver, or with no return type, gets the message.
            9 -> {
                val callable: CallableInfo = boasOperand as FunctionInfo
                var receiver = callable.dispatchReceiver()
                if (receiver == null) {
                    receiver = callable.extensionReceiver()
                }
                if (receiver != null) {
                    val returnType = callable.returnType
                    val isSubtype: Boolean
                    if (returnType != null) {
                        val type = receiver.type
                        isSubtype = TypeChecker.DEFAULT.isSubtypeOf(returnType, type)
                    } else {
                        isSubtype = false
                    }
                    if (isSubtype) {
                        return null
                    }
                    var expandedMatches = false
                    val value = receiver.value
                    // This is a second chance for an implicit receiver of an expect class. If the
                    // class id resolves in its module to a type alias, the return type is tested
                    // against the alias's expanded type.
                    if (value is ImplicitReceiver) {
                        val classInfo = value.classInfo
                        if (classInfo.isExpect()) {
                            val classId = DescriptorHelpers.classIdOf(classInfo)
                            if (classId != null) {
                                val classifier = ModuleLookup.findClassifier(ModuleHelpers.moduleOf(classInfo), classId)
                                val alias: TypeAliasInfo? = if (classifier is TypeAliasInfo) classifier else null
                                if (alias != null) {
                                    val aliasReturnType = callable.returnType
                                    if (aliasReturnType != null) {
                                        val expandedType = alias.expandedType()
                                        expandedMatches = TypeChecker.DEFAULT.isSubtypeOf(aliasReturnType, expandedType)
                                    }
                                }
                            }
                        }
                    }
                    if (expandedMatches) {
                        return null
                    }
                }
                return "receiver must be a supertype of the return type"
            }

            // Returns the type of the operand's extension receiver.
            28 -> {

                val fixMe = boasOperand as ReceiverOwner
                val operand = fixMe.extensionReceiver()

                return operand.type

            }

            // Tags 19 and 25 behave the same and return the evaluation result.
            19, 25 -> {

                val fixMe = boasOperand as Evaluable
                return fixMe.evaluate()

            }

            // A string longer than one character goes through StringJoins.wrap with ';' and "L". A
            // one-character or empty string is returned unchanged, so "x" stays "x".
            26 -> {

                val lengthRefine = boasOperand as String

                if (lengthRefine.length > 1) {
                    return StringJoins.wrap(';', "L", lengthRefine)
                }

                return lengthRefine
            }

            12 -> {

                val largest = boasOperand as String

                return "(raw) " + largest

            }

            10 -> {

                val o = boasOperand as ValueSource

                return o.current()

            }

            11 -> {

                return ContextDefaults.INSTANCE

            }

            // True when Class.simpleName is empty, as the JDK reports for anonymous classes.
            15 -> {

                val type = boasOperand as Class<*>

                val name = type.simpleName
                val abstracts = name.length == 0

                return abstracts

            }

            // Returns null rather than an identifier when the simple name fails
            // SimpleName.isValidIdentifier.
            16 -> {

                var simpleName: String? = (boasOperand as Class<*>).simpleName
                if (!SimpleName.isValidIdentifier(simpleName)) {
                    simpleName = null
                }
                return if (simpleName != null) SimpleName.identifier(simpleName) else null

            }

            // Tags 17 and 18 are the same: both render the parameter's type with
            // Renderers.DEFAULT.
            17, 18 -> {

                val variable: VariableInfo = boasOperand as ValueParamInfo
                val type = variable.type
                return Renderers.DEFAULT.renderType(type)

            }

            // Returns the owner only when it is itself parameterized. A null owner, as for a
            // top-level type, or a plain Class owner gives null.
            13 -> {

                val type = (boasOperand as ParameterizedType).ownerType

                if (type !is ParameterizedType) {
                    return null
                }

                return type

            }

            // Copies the actual type-argument array into a list through ArrayConversions.
            14 -> {

                val type = boasOperand as ParameterizedType

                val actualArgsTypes = ArrayConversions.toList(type.actualTypeArguments)
                return actualArgsTypes

            }

            // Tags 21 to 23 read the boolean, int and unit types from the given built-ins object.
            21 -> {
                val descriptor = boasOperand as BuiltInTypes
                return descriptor.primitiveType(PrimitiveSort.BOOLEAN)
            }

            22 -> {
                val descriptor = boasOperand as BuiltInTypes
                return descriptor.primitiveType(PrimitiveSort.INT)
            }

            23 -> {
                val descriptor = boasOperand as BuiltInTypes
                return descriptor.unitType()
            }

            24 -> {
                val type = boasOperand as Class<*>
                return ClassLookup.resolve(type)
            }

            // Runs the action for its side effect and returns the shared unit value.
            20 -> {
                (boasOperand as Action).invoke()
                return UnitValue.INSTANCE
            }

            // True only when the declaration's short name and its fully qualified name both match
            // ReferenceNames.TARGET, with the short-name test run first. A type with no
            // declaration gives false.
            27 -> {
                val classifier = (boasOperand as ResolvedType).typeConstructor().declaration()
                val result: Boolean
                if (classifier == null) {
                    result = false
                } else {
                    val name = classifier.name
                    val target = ReferenceNames.TARGET
                    result = name == target.shortName() && DescriptorHelpers.fqNameOf(classifier) == target
                }
                return result
            }

            else -> {
                // Fallback for tag 29 and every other unlisted tag: true when the resolved type is
                // a MarkedType.
                return (boasOperand as ResolvedType) is MarkedType
            }
        }
    }

    companion object {
        @JvmField val CONTENT_OF = ReflectionRuleFunction(1, 0)
        @JvmField val FADE_IN_FIRST = ReflectionRuleFunction(1, 1)
        @JvmField val FADE_OUT_FIRST = ReflectionRuleFunction(1, 2)
        @JvmField val FADE_IN_SECOND = ReflectionRuleFunction(1, 3)
        @JvmField val FADE_OUT_SECOND = ReflectionRuleFunction(1, 4)
        @JvmField val SLIDE_OFFSET_LEFT = ReflectionRuleFunction(1, 5)
        @JvmField val ZERO_OFFSET = ReflectionRuleFunction(1, 6)
        @JvmField val LAST_PARAMETER_CHECK = ReflectionRuleFunction(1, 7)
        @JvmField val EQUALS_CHECK = ReflectionRuleFunction(1, 8)
        @JvmField val RECEIVER_CHECK = ReflectionRuleFunction(1, 9)
        @JvmField val CURRENT_VALUE = ReflectionRuleFunction(1, 10)
        @JvmField val CONTEXT_DEFAULT = ReflectionRuleFunction(1, 11)
        @JvmField val RAW_LABEL = ReflectionRuleFunction(1, 12)
        @JvmField val OWNER_TYPE = ReflectionRuleFunction(1, 13)
        @JvmField val TYPE_ARGUMENTS = ReflectionRuleFunction(1, 14)
        @JvmField val IS_ANONYMOUS_CLASS = ReflectionRuleFunction(1, 15)
        @JvmField val SIMPLE_NAME = ReflectionRuleFunction(1, 16)
        @JvmField val RENDER_PARAMETER_TYPE = ReflectionRuleFunction(1, 17)
        @JvmField val RENDER_VALUE_TYPE = ReflectionRuleFunction(1, 18)
        @JvmField val EVALUATE = ReflectionRuleFunction(1, 19)
        @JvmField val RUN_ACTION = ReflectionRuleFunction(1, 20)
        @JvmField val BOOLEAN_TYPE = ReflectionRuleFunction(1, 21)
        @JvmField val INT_TYPE = ReflectionRuleFunction(1, 22)
        @JvmField val UNIT_TYPE = ReflectionRuleFunction(1, 23)
        @JvmField val RESOLVE_CLASS = ReflectionRuleFunction(1, 24)
        @JvmField val EVALUATE_AGAIN = ReflectionRuleFunction(1, 25)
        @JvmField val DESCRIPTOR_FORM = ReflectionRuleFunction(1, 26)
        @JvmField val IS_TARGET_TYPE = ReflectionRuleFunction(1, 27)
        @JvmField val RECEIVER_TYPE = ReflectionRuleFunction(1, 28)
        @JvmField val IS_MARKED_TYPE = ReflectionRuleFunction(1, 29)
    }
}
