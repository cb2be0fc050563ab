/*
 * Every engine access takes jsMutex and is skipped once the engine is closed. The lock is released
 * in a finally block, so a throwing JS call never leaves the mutex held.
 */
package unnamed

import com.dokar.quickjs.QuickJs
import kotlinx.coroutines.CoroutineScope

// Calls the function with the arguments after the first two, passes its result or error
// to the matching JS function and then runs the pending JS jobs.
public class QuickJsInvokeLambda(val function: suspend (Array<Any?>) -> Any?, val args: Array<Any?>, val quickJs: QuickJs, val resolveHandle: Long, val rejectHandle: Long) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val quickJs = this.quickJs

        try {
            // Arguments from index 2 onward go to the function; with two or fewer arguments it
            // receives an empty array.
            val result = this.function(this.args.sliceArray(2 until this.args.size))
            quickJs.jsMutex.lock()
            try {
                if (!quickJs.isClosed()) {
                    quickJs.invokeJsFunction(quickJs.context, quickJs.globals, this.resolveHandle, arrayOf(result))
                }
            } finally {
                quickJs.jsMutex.unlock(null)
            }
        } catch (error: Throwable) {
            quickJs.jsMutex.lock()
            try {
                if (!quickJs.isClosed()) {
                    quickJs.invokeJsFunction(quickJs.context, quickJs.globals, this.rejectHandle, arrayOf(error))
                }
            } finally {
                quickJs.jsMutex.unlock(null)
            }
        }

        // Runs after either branch, calling executePendingJob until it returns false.
        quickJs.jsMutex.lock()
        try {
            if (!quickJs.isClosed()) {
                while (quickJs.executePendingJob(quickJs.context, quickJs.globals)) {
                }
            }
        } finally {
            quickJs.jsMutex.unlock(null)
        }
    }
}
