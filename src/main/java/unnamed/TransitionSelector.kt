/*
 * A single Function1 class serves as many unrelated one-argument lambdas by switching on the byte
 * passed as override. Each call to invoke casts its argument to the type that branch expects, so a
 * mismatched argument throws ClassCastException rather than returning a default. The companion
 * holds one shared instance per code from 0 to 29, each built with arity 1. Codes 22 to 28 pick
 * fade transitions by even or odd code, and every code outside 0 to 28, 29 included, falls through
 * to a fade-out.
 */
package unnamed

import android.content.Context
import android.content.ContextWrapper
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.ui.graphics.GraphicsLayerScope
import java.lang.reflect.Method

/**
 * One-argument function whose behaviour is picked by [override]; the shared instances
 * live in the companion object.
 */
class TransitionSelector(
	arity: Int,
	@JvmField val override: Byte,
) : ArityLambda(arity), Function1<Any?, Any?> {

	/**
	 * The byte is widened with toInt, so a negative code such as -1 reaches the else branch.
	 */
	override fun invoke(it: Any?): Any? {
		return when (override.toInt()) {
			// Codes 0 and 1 give the same result, the TypeModel's toString.
			0 -> (it as TypeModel).toString()
			1 -> (it as TypeModel).toString()
			2 -> {
				val module = it as ModuleInfo
				// Looks up the DEFAULT_MEMBER parameter on the built-ins class found by
				// KnownNames.TARGET.
				val parameter = AnnotationParameters.findParameterByName(
					AnnotationNames.DEFAULT_MEMBER,
					module.builtIns().classByName(KnownNames.TARGET)
				)
				// When no parameter is found, an error type of kind
				// UNMAPPED_ANNOTATION_TARGET_TYPE is returned instead of null.
				parameter?.type ?: ErrorTypes.createErrorType(ErrorKind.UNMAPPED_ANNOTATION_TARGET_TYPE)
			}
			3 -> {
				// Keeps only EntryDescriptor elements of the module's default scope contents
				// before choosing one.
				val iterable = (it as ModuleInfo).scopeFor(ScopeKeys.DEFAULT).contents()
				val list = ArrayList<Any?>()
				for (element in iterable) {
					if (element is EntryDescriptor) {
						list.add(element)
					}
				}
				// The filtered list goes to ListHelpers.singleOrNull, and that result is cast to a
				// nullable EntryDescriptor.
				ListHelpers.singleOrNull(list) as EntryDescriptor?
			}
			// Converts the reflected method's return class, not the method itself.
			4 -> ReflectTypes.fromClass((it as Method).returnType)
			5 -> ReflectTypes.fromClass(it as Class<*>)
			6 -> {
				val function = it as FunctionModel
				// Gives "rendered text | JVM signature", so render output "foo()" with signature
				// "foo()V" becomes "foo() | foo()V".
				StringBuilder(Renderer.DEFAULT.render(function)).append(" | ")
					.append(JvmSignatures.ofFunction(function).asString()).toString()
			}
			7 -> {
				val property = it as PropertyModel
				StringBuilder(Renderer.DEFAULT.render(property)).append(" | ")
					.append(JvmSignatures.ofProperty(property).asString()).toString()
			}
			// Code 8 is the negation of code 10 on the same isActive call.
			8 -> !(it as ActiveItem).isActive()
			// Returns its argument unchanged but throws if it is not an Element.
			9 -> it as Element
			10 -> (it as ActiveItem).isActive()
			11 -> (it as ValueHolder).value() as Collection<*>
			12 -> {
				// Yields the type constructor's declaration only when it is a ClassModel,
				// otherwise null.
				val classifier = (it as TypeModel).typeConstructor().declaration()
				if (classifier is ClassModel) classifier else null
			}
			13 -> {
				(it as GraphicsLayerScope).alpha = 0.8f
				UnitValue.INSTANCE
			}
			14 -> {
				// The cast is the only check, so a non-FilterItem throws instead of giving false.
				it as FilterItem
				true
			}
			15 -> {
				val entry = it as Map.Entry<*, *>
				val value = entry.value
				val text = if (value is ByteArray)
					// ByteArray values are joined with ", " rather than printed through the
					// array's own toString.
					ByteArrays.joinToString(value, ", ", null, 56)
				else
					entry.value.toString()
				// Builds two spaces, key name, " = ", then the text, for example "  size = 4".
				StringBuilders.appendAll(StringBuilder("  "), (entry.key as EntryKey).name, " = ", text)
			}
			16 -> {
				val context = it as Context
				// Only one wrapper level is removed; a non-wrapper context gives null.
				if (context is ContextWrapper) context.baseContext else null
			}
			17 -> {
				val destination = it as Destination
				val parent = destination.parent
				// The parent is returned only when this destination is the parent's start
				// destination; codes 17 and 18 behave the same.
				if (parent != null && parent.startId == destination.id) parent else null
			}

			18 -> {
				val destination = it as Destination
				val parent = destination.parent
				if (parent != null && parent.startId == destination.id) parent else null
			}

			19 -> (it as Destination).id
			20 -> (it as Destination).parent
			21 -> {
				val destination = it as Destination
				if (destination is DestinationGraph)
					// For a graph, searches for its start id from the graph itself; any other
					// destination gives null.
					destination.findNode(destination.startId, destination, null, false)
				else null
			}
			22 -> {
				// The scope is only cast, and the transition does not depend on it.
				it as AnimatedContentTransitionScope<*>
				// Both fade directions use a 700 millisecond tween.
				fadeIn(tween(700))
			}
			23 -> {
				it as AnimatedContentTransitionScope<*>
				fadeOut(tween(700))
			}
			24 -> {
				it as AnimatedContentTransitionScope<*>
				fadeIn(tween(700))
			}
			25 -> {
				it as AnimatedContentTransitionScope<*>
				fadeOut(tween(700))
			}
			26 -> {
				it as AnimatedContentTransitionScope<*>
				fadeIn(tween(700))
			}
			27 -> {
				it as AnimatedContentTransitionScope<*>
				fadeOut(tween(700))
			}
			28 -> {
				it as AnimatedContentTransitionScope<*>
				fadeIn(tween(700))
			}
			else -> {
				it as AnimatedContentTransitionScope<*>
				fadeOut(tween(700))
			}
		}
	}

	/**
	 * Every instance uses arity 1, and its code selects the branch of the same number.
	 */
	companion object {
		@JvmField val STRING_OF_TYPE = TransitionSelector(1, override = 0)
		@JvmField val STRING_OF_TYPE_ALT = TransitionSelector(1, override = 1)
		@JvmField val ANNOTATION_TARGET_TYPE = TransitionSelector(1, override = 2)
		@JvmField val ANNOTATED_VALUES = TransitionSelector(1, override = 3)
		@JvmField val METHOD_RETURN_TYPE = TransitionSelector(1, override = 4)
		@JvmField val CLASS_TYPE = TransitionSelector(1, override = 5)
		@JvmField val METHOD_SIGNATURE = TransitionSelector(1, override = 6)
		@JvmField val FIELD_SIGNATURE = TransitionSelector(1, override = 7)
		@JvmField val NEGATED_IS_ACTIVE = TransitionSelector(1, override = 8)
		@JvmField val IDENTITY = TransitionSelector(1, override = 9)
		@JvmField val IS_ACTIVE = TransitionSelector(1, override = 10)
		@JvmField val COLLECTION_VALUE = TransitionSelector(1, override = 11)
		@JvmField val ENCLOSING_CLASS = TransitionSelector(1, override = 12)
		@JvmField val SET_ALPHA = TransitionSelector(1, override = 13)
		@JvmField val TRUE_SUPPLIER = TransitionSelector(1, override = 14)
		@JvmField val MAP_ENTRY_FORMAT = TransitionSelector(1, override = 15)
		@JvmField val BASE_CONTEXT = TransitionSelector(1, override = 16)
		@JvmField val PARENT_IF_START = TransitionSelector(1, override = 17)
		@JvmField val PARENT_IF_START_ALT = TransitionSelector(1, override = 18)
		@JvmField val DESTINATION_ID = TransitionSelector(1, override = 19)
		@JvmField val PARENT = TransitionSelector(1, override = 20)
		@JvmField val START_NODE = TransitionSelector(1, override = 21)
		@JvmField val FADE_IN_A = TransitionSelector(1, override = 22)
		@JvmField val FADE_OUT_A = TransitionSelector(1, override = 23)
		@JvmField val FADE_IN_B = TransitionSelector(1, override = 24)
		@JvmField val FADE_OUT_B = TransitionSelector(1, override = 25)
		@JvmField val FADE_IN_C = TransitionSelector(1, override = 26)
		@JvmField val FADE_OUT_C = TransitionSelector(1, override = 27)
		@JvmField val FADE_IN_D = TransitionSelector(1, override = 28)
		/**
		 * Code 29 relies on the else branch, not on an explicit case.
		 */
		@JvmField val FADE_OUT_D = TransitionSelector(1, override = 29)
	}
}
