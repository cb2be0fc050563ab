/*
 * Orders identity-bearing items by their identity, using null-aware compareValues.
 */
package com.zenvaria.tv.ui.screens.player.preview

private class SourceIdentityComparator<T : IdentityComponent> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues(a.identity, b.identity)
}
