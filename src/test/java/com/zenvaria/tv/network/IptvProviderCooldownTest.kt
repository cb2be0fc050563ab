/*
 * Pins iptvProviderCooldownMs, which takes an HTTP status, a Retry-After value and the current
 * time in ms and returns how long to pause the provider. Also checks that an
 * IptvProviderPausedException is found anywhere in an error's cause chain.
 */
package com.zenvaria.tv.network

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class IptvProviderCooldownTest {
    @Test fun limitAnswersPauseTheProviderForAsLongAsAsked() {
        // A 429 without a header pauses 30000 ms and a 509 without one pauses 60000 ms; a header
        // in seconds is multiplied by 1000.
        assertEquals(30_000L, iptvProviderCooldownMs(429, null, 0L))
        assertEquals(5_000L, iptvProviderCooldownMs(429, "5", 0L))
        assertEquals(60_000L, iptvProviderCooldownMs(509, null, 0L))
        // An HTTP date is read against now: 1994-11-06 08:49:37 GMT is 784111777000 ms.
        assertEquals(7_000L, iptvProviderCooldownMs(503, "Sun, 06 Nov 1994 08:49:37 GMT", 784_111_770_000L))
        // 86400 s is capped at 600000 ms. A 503 without a header, and a 404 even with one, give 0,
        // meaning no pause.
        assertEquals(600_000L, iptvProviderCooldownMs(429, "86400", 0L))
        assertEquals(0L, iptvProviderCooldownMs(503, null, 0L))
        assertEquals(0L, iptvProviderCooldownMs(404, "30", 0L))
    }

    @Test fun aPausedRequestIsFoundAmongTheCauses() {
        // The paused exception sits two causes deep, under an IllegalStateException.
        val error = RuntimeException("playback", IllegalStateException(IptvProviderPausedException("tv.example", 1_000L)))
        assertTrue(error.isIptvProviderRequestPaused())
        assertFalse(RuntimeException("playback").isIptvProviderRequestPaused())
    }
}
