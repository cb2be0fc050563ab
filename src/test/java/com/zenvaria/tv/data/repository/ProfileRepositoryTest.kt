/*
 * Walks profile creation, editing, switching and deletion through ProfileRepository and
 * ProfileManager. In the middle it builds a second component from the same support to check what
 * was stored is read back. Both components share one store, so the deletion made through the first
 * repository is seen by it afterwards.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.KidsAgeLevel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileRepositoryTest {
    private val support = AccountsTestSupport()

    @After
    fun tearDown() = support.close()

    @Test
    fun createEditSwitchAndDeleteProfilesKeepingPinAndKidsLevel() = runBlocking {
        val component = support.component()
        val profiles = component.profileRepositoryProvider.get()
        val manager = component.profileManagerProvider.get()

        val adult = profiles.createProfile("Sam", pin = "1234")
        // The kid is created at KIDS level and then edited through copy to a new name and the
        // LITTLE_KIDS level; the stored result must show both changes.
        val kid = profiles.createProfile("Kim", kidsLevel = KidsAgeLevel.KIDS)
        profiles.updateProfile(kid.copy(name = "Kimi", kidsLevel = KidsAgeLevel.LITTLE_KIDS))
        // setActiveProfile reports success, and ProfileManager's synchronous id matches at once.
        assertTrue(profiles.setActiveProfile(kid.id))
        assertEquals(kid.id, manager.getProfileIdSync())

        // A second start of the app reads what was stored.
        val reopened = support.component().profileRepositoryProvider.get()
        val stored = reopened.getProfiles()
        // Profiles come back in creation order, with the edited name.
        assertEquals(listOf("Sam", "Kimi"), stored.map { it.name })
        assertEquals(KidsAgeLevel.LITTLE_KIDS, reopened.getActiveProfile()?.kidsLevel)
        // verifyPin accepts the PIN given at creation and rejects any other.
        assertTrue(reopened.verifyPin(stored[0], "1234"))
        assertFalse(reopened.verifyPin(stored[0], "0000"))

        profiles.deleteProfile(kid.id)
        assertEquals(listOf(adult.id), profiles.getProfiles().map { it.id })
        // Deleting the active profile leaves no active profile, rather than moving to the adult.
        assertNull(profiles.activeProfile.first())
    }
}
