package com.zenvaria.tv.network

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred

/**
 * Bounds how many TMDB requests run at once; when all slots are taken, waiting foreground work
 * gets the next free slot before background work (e.g. logo prefetch).
 */
class TmdbPriorityDispatcher(private val maxConcurrent: Int = DEFAULT_MAX_CONCURRENT) {
    /** Declared in the order waiters are served. */
    enum class Priority { FOREGROUND, BACKGROUND }

    private val lock = Any()
    private var running = 0
    private val waiting = Priority.entries.associateWith { ArrayDeque<CompletableDeferred<Unit>>() }

    suspend fun <T> withPermit(priority: Priority = Priority.FOREGROUND, block: suspend () -> T): T {
        acquire(priority)
        try {
            return block()
        } finally {
            release()
        }
    }

    private suspend fun acquire(priority: Priority) {
        val waiter = synchronized(lock) {
            if (running < maxConcurrent) {
                running++
                return
            }
            CompletableDeferred<Unit>().also { waiting.getValue(priority).addLast(it) }
        }
        try {
            waiter.await()
        } catch (e: CancellationException) {
            synchronized(lock) {
                // Still queued: just leave. Already handed a slot: pass it on.
                if (!waiting.getValue(priority).remove(waiter)) releaseLocked()
            }
            throw e
        }
    }

    private fun release() = synchronized(lock) { releaseLocked() }

    // A freed slot goes straight to the first waiter of the highest priority, else back to the pool.
    private fun releaseLocked() {
        val next = Priority.entries.firstNotNullOfOrNull { waiting.getValue(it).removeFirstOrNull() }
        if (next != null) next.complete(Unit) else running--
    }

    private companion object {
        const val DEFAULT_MAX_CONCURRENT = 6
    }
}
