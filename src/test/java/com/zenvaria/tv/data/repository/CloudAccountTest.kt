/*
 * Runs the account flows against the local servers from AccountsTestSupport. These flows are email
 * sign-up and sign-in, pushing profiles to the cloud and restoring them, and signing a TV in with
 * a pairing code. Each test builds its component after support has set the service addresses, and
 * tearDown stops the servers and clears those addresses.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.KidsAgeLevel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudAccountTest {
    private val support = AccountsTestSupport()

    @After
    fun tearDown() = support.close()

    @Test
    fun signInPushesProfilesThatAnotherDeviceRestores() = runBlocking {
        val component = support.component()
        val auth = component.authRepositoryProvider.get()
        assertTrue(auth.signUpWithEmail("viewer@example.test", "secret-1").isSuccess)
        auth.signOut()
        // After sign-out, a wrong password must fail, so the test shows that sign-in checks the
        // password.
        assertTrue(auth.signInWithEmail("viewer@example.test", "wrong-pw").isFailure)
        assertTrue(auth.signInWithEmail("viewer@example.test", "secret-1").isSuccess)
        // The state is read from a flow, so the test waits, capped at five seconds, until
        // Authenticated appears.
        withTimeout(5_000) { auth.authState.first { it is AuthState.Authenticated } }

        val profiles = component.profileRepositoryProvider.get()
        profiles.createProfile("Sam", pin = "4321")
        profiles.createProfile("Kim", kidsLevel = KidsAgeLevel.TEENS)
        val sync = component.cloudSyncRepositoryProvider.get()
        assertTrue(sync.pushToCloud())
        // The two profiles created here become two rows in the server's profiles table.
        assertEquals(2, support.cloud.table("profiles").size)

        // The device loses its profiles; a restore brings them back, PIN and kids level kept.
        profiles.replaceProfiles(emptyList())
        // With every local profile gone the device holds nothing meaningful, and
        // pullFromCloud(false) is expected to report RESTORED.
        assertFalse(sync.hasMeaningfulLocalProfiles())
        assertEquals(CloudSyncRepository.RestoreResult.RESTORED, sync.pullFromCloud(false))
        val restored = profiles.getProfiles().associateBy { it.name }
        assertEquals("4321", restored.getValue("Sam").pin)
        assertEquals(KidsAgeLevel.TEENS, restored.getValue("Kim").kidsLevel)
        assertEquals(CloudSyncStatus.SYNCED, sync.status.value)
    }

    @Test
    fun pairCodeApprovedElsewhereSignsTheTvIn() = runBlocking {
        val auth = support.component().authRepositoryProvider.get()
        auth.signUpWithEmail("owner@example.test", "secret-2")
        auth.signOut()
        val pair = auth.startPairing()
        // Polling before approval returns false. The same device code succeeds once the server
        // approves the code for the account.
        assertFalse(auth.pollPairing(pair.deviceCode))
        assertTrue(support.cloud.approvePairCode("owner@example.test", pair.code))
        assertTrue(auth.pollPairing(pair.deviceCode))
        val state = withTimeout(5_000) { auth.authState.first { it is AuthState.Authenticated } }
        // The TV ends up signed in as the account that approved the code.
        assertEquals("owner@example.test", (state as AuthState.Authenticated).email)
    }
}
