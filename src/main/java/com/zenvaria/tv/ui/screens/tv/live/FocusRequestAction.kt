package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester

/**
 * Callback handed to [SearchResultRow] that requests focus on [requester],
 * ignoring any failure.
 */
internal class FocusRequestAction(
    private val itemScope: LazyItemScope,
    private val requester: FocusRequester
) : () -> Unit {

    override fun invoke() {
        // requestFocus throws when the requester is not attached. Any failure is swallowed, so
        // this callback never throws.
        try {
            with(itemScope) { requester.requestFocus() }
        } catch (e: Throwable) {
        }
    }
}
