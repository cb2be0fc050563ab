/*
 * Renders the item at each lazy-list index as a SearchResultRow. Only a row whose channel id
 * equals that of resultsState's first entry gets the firstResultFocus modifier and a remembered
 * FocusRequestAction on focusRequester; other rows get a plain Modifier and a null action.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

/** Per-row content. The first row carries [firstResultFocus] and a focus-request
 * action. */
internal class ItemContentLambda(
    private val items: List<SearchResult>,
    private val firstResultFocus: FocusRequester,
    private val onPick: (SearchResult) -> Unit,
    private val isCompact: Boolean,
    private val resultsState: MutableState<List<SearchResult>>,
    private val focusRequester: FocusRequester
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val channel = item.channel
        // The emptiness check keeps first() from throwing when there are no results.
        val isFirst = resultsState.value.isNotEmpty() && channel.id == resultsState.value.first().channel.id
        val requesterModifier = if (isFirst) Modifier.focusRequester(firstResultFocus) else Modifier
        // Keyed on scope, so recompositions reuse one action per item scope.
        val action = if (isFirst) remember(scope) {
            FocusRequestAction(scope, focusRequester)
        } else null
        SearchResultRow(
            channel,
            item.matchText,
            onPick,
            action,
            !isCompact,
            requesterModifier
        )
    }
}
