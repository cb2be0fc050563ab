/*
 * Checks that a TmdbPriorityDispatcher with a single slot hands a freed permit to waiting
 * foreground work before background work queued earlier, and that a waiter cancelled in the queue
 * never runs.
 */
package com.zenvaria.tv.network

import com.zenvaria.tv.network.TmdbPriorityDispatcher.Priority
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test

class TmdbPriorityDispatcherTest {
    @Test fun aFreedSlotGoesToWaitingForegroundWorkFirst() = runTest {
        val dispatcher = TmdbPriorityDispatcher(maxConcurrent = 1)
        val gate = CompletableDeferred<Unit>()
        val order = mutableListOf<String>()
        launch { dispatcher.withPermit(Priority.FOREGROUND) { gate.await() } }
        // Lets the first job take the only permit and block on gate.
        runCurrent()
        launch { dispatcher.withPermit(Priority.BACKGROUND) { order += "background" } }
        val cancelled = launch { dispatcher.withPermit(Priority.FOREGROUND) { order += "cancelled" } }
        launch { dispatcher.withPermit(Priority.FOREGROUND) { order += "foreground" } }
        // All three launches are now waiting, queued as background, then the one to be cancelled,
        // then foreground.
        runCurrent()
        cancelled.cancel()
        // Releasing the gate frees the slot that the waiters compete for.
        gate.complete(Unit)
        runCurrent()
        assertEquals(listOf("foreground", "background"), order)
    }
}
