/*
 * Shared do-nothing action, passed as a card's focus callback.
 */
package com.zenvaria.tv.ui.screens.search

internal val NoOpAction: () -> Unit = {}
