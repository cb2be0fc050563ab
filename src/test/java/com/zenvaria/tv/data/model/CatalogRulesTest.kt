/*
 * Checks two catalog model rules on small values: when a catalog counts as a pack that can be
 * deleted in bulk, together with the pack id and name it reports, and when a category row asks for
 * portrait posters.
 */
package com.zenvaria.tv.data.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CatalogRulesTest {
    @Test
    fun packMembersAreDeletedAsOnePackUnlessBuiltIn() {
        val member = CatalogConfig(id = "a", title = "Noir", packId = "p1", packName = "Classics")
        assertTrue(member.isBulkDeletablePack())
        assertEquals("p1", member.getEffectivePackId())
        assertEquals("Classics", member.getEffectivePackName())

        // Without a pack name the pack id names it.
        assertEquals("p1", member.copy(packName = " ").getEffectivePackName())

        // An empty pack id means no pack, so the effective id is null and the catalog's title
        // takes the place of the pack name.
        val loose = CatalogConfig(id = "b", title = "Noir", packId = "")
        assertFalse(loose.isBulkDeletablePack())
        assertNull(loose.getEffectivePackId())
        assertEquals("Noir", loose.getEffectivePackName())

        // Being preinstalled alone is enough to refuse bulk deletion of a pack member.
        assertFalse(member.copy(isPreinstalled = true).isBulkDeletablePack())
    }

    @Test
    fun continueWatchingRowStaysLandscape() {
        val row = Category("trending", "Trending", emptyList())
        assertTrue(row.isPortrait(true))
        assertFalse(row.isPortrait(false))
        // Only the id continue_watching overrides the portrait flag that is passed in; other rows
        // follow the flag.
        assertFalse(row.copy(id = "continue_watching").isPortrait(true))
    }
}
