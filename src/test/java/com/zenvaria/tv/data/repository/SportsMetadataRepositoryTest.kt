/*
 * Runs a one-route HTTP server on a free loopback port as the sports data source and checks that
 * SportsMetadataRepository.load finds a fixture listed only under the previous UTC day, with its
 * league kept as the competition.
 */
package com.zenvaria.tv.data.repository

import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.ZenvariaApplication
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SportsMetadataRepositoryTest {
    /** A match that kicked off before midnight (UTC) is listed only under the day before; it still comes with its competition. */
    @Test fun fixtureListedUnderThePreviousUtcDayComesWithItsCompetition() {
        // The date is taken in UTC so it matches the d= query the repository sends, whatever the
        // machine's time zone.
        val yesterday = LocalDate.now(ZoneOffset.UTC).minusDays(1)
        // Port 0 lets the system choose a free port, which is read back below for the URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/eventstv.php") { exchange ->
            val body = if (exchange.requestURI.query == "d=$yesterday") {
                """{"tvevents":[{"idEvent":"7","strEvent":"Rovers vs United","strLeague":"Harbour Cup","strChannel":"Pitchside","strTimeStamp":"${yesterday}T23:40:00"}]}"""
            } else {
                """{"tvevents":null}"""
            }.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // Set before the component is obtained, so the repository it provides uses this server.
        System.setProperty("zenvaria.sportsdata.url", "http://127.0.0.1:${server.address.port}/")
        try {
            val component = ApplicationProvider.getApplicationContext<ZenvariaApplication>().generatedComponent() as SingletonCImpl
            val fixtures = runBlocking { component.sportsMetadataRepositoryProvider.get().load() }
            assertEquals(listOf("Harbour Cup"), fixtures.map { it.fixture?.competition })
        } finally {
            server.stop(0)
        }
    }
}
