/*
 * Test helper that starts local HTTP servers for the cloud account, Trakt, MDBList and Simkl, then
 * writes their addresses and client keys into zenvaria.* system properties. The properties are
 * written at construction, so component() is called after that point. close() stops the servers
 * and clears those properties, along with the TMDB ones that some tests set themselves.
 */
package com.zenvaria.tv.data.repository

import androidx.test.core.app.ApplicationProvider
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.data.repository.sync.SyncProvider
import standin.cloud.CloudAccountServer
import standin.mdblist.MdbListServer
import standin.simkl.SimklServer
import standin.trakt.TraktServer

/**
 * Starts the stand-ins, points the app's service settings at them and builds the app's DI
 * component, as the app does at start.
 */
class AccountsTestSupport : AutoCloseable {
    val cloud = CloudAccountServer().apply { start() }
    val trakt = TraktServer().apply { start() }
    val mdbList = MdbListServer().apply { start() }
    val simkl = SimklServer().apply { start() }

    init {
        // Property initialisers run before init in declaration order, so every server is already
        // started and has a baseUrl here.
        System.setProperty("zenvaria.supabase.url", cloud.baseUrl())
        System.setProperty("zenvaria.supabase.key", "anon-key")
        System.setProperty("zenvaria.trakt.url", trakt.baseUrl())
        System.setProperty("zenvaria.trakt.client", "client-id")
        System.setProperty("zenvaria.mdblist.url", mdbList.baseUrl())
        System.setProperty("zenvaria.simkl.url", simkl.baseUrl())
        System.setProperty("zenvaria.simkl.client", "simkl-client")
    }

    fun component(): SingletonCImpl =
        DaggerZenvariaApplication_HiltComponents_SingletonC.builder(ApplicationProvider.getApplicationContext()).build()

    /** Connects [component]'s Trakt by device code, the code approved as on another device. */
    suspend fun connectTrakt(component: SingletonCImpl) {
        val repository = component.traktRepositoryProvider.get()
        // Approving the user code on the server before polling means pollForToken finds a decision
        // already waiting.
        val code = repository.getDeviceCode()
        trakt.decide(code.userCode, true)
        repository.pollForToken(code.deviceCode)
        // The sync store hears of the connection only after the token has been obtained.
        component.syncProviderStoreProvider.get().onProviderConnected(SyncProvider.TRAKT)
    }

    override fun close() {
        listOf(cloud, trakt, mdbList, simkl).forEach { it.close() }
        // The TMDB keys are cleared here too, although tests set them, so no test leaves an
        // address behind for the next one.
        listOf("supabase.url", "supabase.key", "trakt.url", "trakt.client", "mdblist.url", "simkl.url", "simkl.client", "tmdb.url", "tmdb.image.url", "tmdb.key")
            .forEach { System.clearProperty("zenvaria.$it") }
    }
}
