package com.zenvaria.tv.ui.screens.watchlist.calendar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.model.CalendarRelease
import com.zenvaria.tv.data.repository.ReleaseCalendarRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId

/** The calendar: the month on show, the selected day and the releases by date. */
data class ReleaseCalendarUiState(
    val selectedDate: LocalDate = LocalDate.now(),
    val month: YearMonth = YearMonth.from(selectedDate),
    val timezone: ZoneId = ZoneId.systemDefault(),
    val releases: Map<LocalDate, List<CalendarRelease>> = emptyMap(),
    val isLoading: Boolean = false,
    val error: String? = null,
)

/** Loads the watchlist's releases and keeps the calendar's month and selected day. */
class ReleaseCalendarViewModel(
    private val repository: ReleaseCalendarRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(ReleaseCalendarUiState())
    val uiState: StateFlow<ReleaseCalendarUiState> = _uiState.asStateFlow()

    private var loadJob: Job? = null

    /** Reads the releases again; a load already running is left to finish. */
    fun load() {
        if (loadJob?.isActive == true) return
        _uiState.update { it.copy(isLoading = true, error = null) }
        loadJob = viewModelScope.launch {
            val result = runCatching { repository.getReleases() }
            // A cancelled load (caught above) writes nothing.
            currentCoroutineContext().ensureActive()
            _uiState.update { state ->
                result.fold(
                    onSuccess = { releases -> state.copy(releases = releases.groupBy { it.date }, isLoading = false) },
                    onFailure = { error -> state.copy(isLoading = false, error = error.message ?: error.toString()) }
                )
            }
        }
    }

    /** Stops a running load (the screen left). */
    fun cancelLoad() {
        loadJob?.cancel()
        loadJob = null
        _uiState.update { it.copy(isLoading = false) }
    }

    /** Selects [date]; the month on show follows it. */
    fun selectDate(date: LocalDate) {
        _uiState.update { it.copy(selectedDate = date, month = YearMonth.from(date)) }
    }

    /** Shows the month [offset] months away, selecting its first day. */
    fun moveMonth(offset: Long) {
        selectDate(_uiState.value.month.plusMonths(offset).atDay(1))
    }
}
