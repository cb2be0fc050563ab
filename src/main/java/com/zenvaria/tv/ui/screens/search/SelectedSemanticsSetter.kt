/*
 * Lambda that marks a node's semantics as selected exactly when itemIsFocused is true.
 */
package com.zenvaria.tv.ui.screens.search

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.selected

internal class SelectedSemanticsSetter(private val itemIsFocused: Boolean) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) { receiver.selected = itemIsFocused }
}
