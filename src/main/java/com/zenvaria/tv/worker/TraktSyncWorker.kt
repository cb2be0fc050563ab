package com.zenvaria.tv.worker

import android.content.Context
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC
import com.zenvaria.tv.Hilt_ZenvariaApplication
import com.zenvaria.tv.data.repository.TraktSyncService
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.TimeUnit

/**
 * Periodic Trakt sync in the background (scheduled while Trakt is connected): runs the
 * [TraktSyncService] full sync, which skips when nothing changed on Trakt.
 */
class TraktSyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    private val traktSyncService: TraktSyncService by lazy { createLazyValue(this) }

    override suspend fun doWork(): Result =
        if (traktSyncService.performFullSync(force = false)) Result.success() else Result.retry()

    companion object {
        private const val WORK_NAME = "trakt_sync"

        /** The app component's sync service, taken when the worker first needs it. */
        @JvmStatic
        fun createLazyValue(worker: TraktSyncWorker): TraktSyncService {
            val app = worker.applicationContext as Hilt_ZenvariaApplication
            return (app.generatedComponent() as DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl)
                .traktSyncServiceProvider.get()
        }

        /** Syncs every 6 hours on a network connection, once per app (kept if already scheduled). */
        fun schedule(context: Context) = runCatching {
            val appContext = context.applicationContext
            if (!WorkManager.isInitialized()) WorkManager.initialize(appContext, Configuration.Builder().build())
            val request = PeriodicWorkRequestBuilder<TraktSyncWorker>(6, TimeUnit.HOURS)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            WorkManager.getInstance(appContext).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
        }.onFailure { AppLogger.w("TraktSyncWorker", "schedule failed: ${it.message}") }

        fun cancel(context: Context) = runCatching {
            if (WorkManager.isInitialized()) WorkManager.getInstance(context.applicationContext).cancelUniqueWork(WORK_NAME)
        }
    }
}
