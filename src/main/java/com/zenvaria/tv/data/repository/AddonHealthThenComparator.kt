package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.Addon

/**
 * Breaks ties using the addon health bias: addons with a higher bias
 * rank first.
 */
internal class AddonHealthThenComparator(
    private val base: Comparator<Addon>,
    private val repository: StreamRepository
) : Comparator<Addon> {
    override fun compare(a: Addon, b: Addon): Int {
        val primary = base.compare(a, b)
        if (primary != 0) return primary
        val healthA = repository.getAddonHealthBias(a.id)
        val healthB = repository.getAddonHealthBias(b.id)
        // Arguments are swapped so a higher bias sorts first; equal bias stays tied.
        return healthB.compareTo(healthA)
    }
}
