package com.zenvaria.tv.ui.screens.player

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Launches a progress write. When [completing], the write runs under its own
 * job instead of the caller's, is bounded by a 30-second timeout, and can be
 * cancelled early once [stopWhen] returns.
 */
fun CoroutineScope.launchPlaybackProgressSave(
    completing: Boolean,
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
    stopWhen: (suspend () -> Unit)? = null,
    save: suspend () -> Unit
): Job {
    // A parentless SupervisorJob detaches the final write from the caller's job, so cancelling the
    // caller does not cancel the write.
    val completionBarrier = if (completing) SupervisorJob() else null
    val job = launch(dispatcher + (completionBarrier ?: EmptyCoroutineContext)) {
        if (completing) {
            withTimeout(30_000) {
                if (stopWhen == null) {
                    save()
                } else {
                    coroutineScope {
                        val write = launch { save() }
                        // Cancels the write as soon as stopWhen returns.
                        val stopping = launch {
                            stopWhen()
                            write.cancel()
                        }
                        try {
                            write.join()
                        } catch (error: Throwable) {
                            // Join throws when this coroutine is cancelled, including by the
                            // timeout, so stopping must end before rethrowing.
                            stopping.cancel()
                            throw error
                        }
                        // Without this, coroutineScope would keep waiting for stopWhen to return
                        // after the write has already finished.
                        stopping.cancel()
                    }
                }
            }
        } else {
            save()
        }
    }
    job.invokeOnCompletion { onSaveError(completionBarrier, it) }
    return job
}

/**
 * When a progress write ends, by completing, failing or being cancelled, its own barrier job (a
 * final write's) completes too.
 */
fun onSaveError(completionBarrier: CompletableJob?, cause: Throwable?): Any {
    completionBarrier?.complete()
    return Unit
}
