/*
 * Refreshes the IPTV data by purging every source cache and then force-reloading the profile
 * snapshot. Both suspend calls are driven by hand through callback continuations instead of a
 * coroutine scope. start gets the repository from the application's singleton component and starts
 * the purge with PurgeContinuation. PurgeContinuation then starts loadSnapshot with
 * LoadContinuation, whether or not the purge failed. LoadContinuation only logs the outcome.
 * Neither continuation has a dispatcher, so each step resumes on whichever thread completes the
 * previous suspend call.
 */
package com.zenvaria.tv

import android.content.Context
import android.util.Log
import com.zenvaria.tv.data.repository.IptvRepository
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import obfuscation.strings.runtime.decoding.internal.util.StringDecryptor

object PanelIptvRefresh {
    @JvmStatic
    fun start(context: Context?, openMainAfterStart: Boolean) {
        // A null context skips both the refresh and opening the main screen.
        if (context == null) return
        try {
            Log.i(
                StringDecryptor.decrypt("ScKit-67ad2c66f7a7a5b08281507358a1cd34", "ScKit-cae7fe8403c6eb72"),
                StringDecryptor.decrypt(
                    "ScKit-dcefb780bac5ef94e51a7859fd63b1c5f3f7abf09421e5ebeafcb42ee3a01cc4274a03bf60afa0bde611a89be9199794",
                    "ScKit-cae7fe8403c6eb72"
                )
            )
            // The casts throw if the application is not the generated Hilt class; the outer catch
            // logs that, and the main screen can still open.
            val repository = ((context.applicationContext as Hilt_ZenvariaApplication)
                .generatedComponent() as DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl)
                .iptvRepositoryProvider.get()
            val continuation = PurgeContinuation(context, repository)
            // Purge the source caches first; the continuation then reloads the snapshot.
            val result = try {
                suspend { repository.purgeAllIptvSourceCaches(true) }
                    .startCoroutineUninterceptedOrReturn(continuation)
            } catch (t: Throwable) {
                continuation.resumeWith(Result.failure(t))
                COROUTINE_SUSPENDED
            }
            // A non-suspended result means the purge finished inline and will never call the
            // continuation itself, so it is resumed here by hand.
            if (result !== COROUTINE_SUSPENDED) {
                continuation.resumeWith(Result.success(result))
            }
        } catch (t: Throwable) {
            Log.w(StringDecryptor.decrypt("ScKit-67ad2c66f7a7a5b08281507358a1cd34", "ScKit-cae7fe8403c6eb72"), t)
        }
        // This runs as soon as the purge has been started, not after it finishes, and it runs even
        // when the refresh failed.
        if (openMainAfterStart && context is PanelLoginActivity) {
            context.openMain()
        }
    }

    /**
     * Receives the purge outcome and chains the snapshot load onto it.
     */
    class PurgeContinuation(
        val appContext: Context,
        val repository: IptvRepository
    ) : Continuation<Any?> {
        /**
         * With no interceptor, resumption happens directly on the thread that resumes the
         * suspended call.
         */
        override val context: CoroutineContext
            get() = EmptyCoroutineContext

        override fun resumeWith(result: Result<Any?>) {
            try {
                val error = result.exceptionOrNull()
                // A purge failure is only logged; the reload still goes ahead.
                if (error != null) {
                    Log.w(
                        StringDecryptor.decrypt("ScKit-7f4e420827cf0a4197f5374754e3e6a8", "ScKit-ae9b5c16783e6207"),
                        StringDecryptor.decrypt(
                            "ScKit-3e83a66d0cce72aa1912b16c1e582730436d7b13546fe112ea1bcb5f439ad053388a7fb8c865ffff04ca11f810ad8f5f9d188fef3d4145dad17c23a737ca1f26",
                            "ScKit-ae9b5c16783e6207"
                        ),
                        error
                    )
                }
                val repository = this.repository
                val continuation = LoadContinuation(this.appContext)
                val loaded = suspend {
                    repository.loadSnapshot(
                        forceRefresh = true,
                        profileOnly = true,
                        allowNetwork = true,
                        cacheOnly = null,
                    )
                }.startCoroutineUninterceptedOrReturn(continuation)
                // Same inline-completion check as in start: when the load returns without
                // suspending, the result is delivered by hand.
                if (loaded !== COROUTINE_SUSPENDED) {
                    continuation.resumeWith(Result.success(loaded))
                    return
                }
            } catch (t: Throwable) {
                // A synchronous throw from loadSnapshot is caught here and only logged, so
                // LoadContinuation is never called in that case.
                Log.w(StringDecryptor.decrypt("ScKit-7f4e420827cf0a4197f5374754e3e6a8", "ScKit-ae9b5c16783e6207"), t)
            }
        }
    }

    /**
     * Final step of the chain; the loaded snapshot value is discarded and only logged as success
     * or failure.
     */
    class LoadContinuation(val appContext: Context) : Continuation<Any?> {
        override val context: CoroutineContext
            get() = EmptyCoroutineContext

        override fun resumeWith(result: Result<Any?>) {
            val error = result.exceptionOrNull()
            val tag = StringDecryptor.decrypt("ScKit-af34dbefb925a4c8789ae070aaef5d60", "ScKit-f7e6b8f707a92636")
            if (error == null) {
                Log.i(
                    tag,
                    StringDecryptor.decrypt(
                        "ScKit-68d1818279ea0e9de15e16626aacbd6cba73825e24a9a063fcdb9631d2b9a13fc059378eb83e90f1aedf527996e18048",
                        "ScKit-f7e6b8f707a92636"
                    )
                )
                return
            }
            Log.w(
                tag,
                StringDecryptor.decrypt(
                    "ScKit-68d1818279ea0e9de15e16626aacbd6cc3c80916ded744973ce56539e2c25f9353124c6a848c2b3427e97cd59af6ddbb",
                    "ScKit-f7e6b8f707a92636"
                ),
                error
            )
        }
    }
}
