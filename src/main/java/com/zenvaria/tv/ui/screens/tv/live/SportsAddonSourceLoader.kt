/*
 * Resolves stream sources for a sports add-on event into compose state, with loading set while the
 * resolve runs. Timeouts and other exceptions give an empty list, while other cancellations are
 * rethrown.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.repository.SportsAddonStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun loadSportsAddonSources(
    resolve: suspend (SportsAddonEvent) -> List<SportsAddonStream>,
    event: SportsAddonEvent,
    loading: MutableState<Boolean>,
    sources: MutableState<List<SportsAddonStream>>
) {
    loading.value = true
    try {
        sources.value = resolve(event)
    } catch (_: TimeoutCancellationException) {
        // TimeoutCancellationException is a CancellationException, so this clause must come before
        // the rethrow clause or timeouts would propagate.
        sources.value = emptyList()
    } catch (error: CancellationException) {
        throw error
    } catch (_: Exception) {
        sources.value = emptyList()
    } finally {
        // Runs on every path, including a rethrown cancellation, so loading never stays stuck
        // true.
        loading.value = false
    }
}
