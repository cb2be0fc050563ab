package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.tmdb.TmdbServer

/** A Home row made from a list of a tracking service the profile signed in to. */
@RunWith(RobolectricTestRunner::class)
class ListCatalogsTest {
    private val support = AccountsTestSupport()
    private val tmdb = TmdbServer.start().also {
        System.setProperty("zenvaria.tmdb.url", it.baseUrl)
        System.setProperty("zenvaria.tmdb.key", "stand-in-key")
    }

    @After
    fun tearDown() {
        support.close()
        tmdb.stop()
    }

    @Test
    fun loadsAnMdbListListRow() = runBlocking {
        val component = support.component()
        support.mdbList.addApiKey("good-key", "viewer")
        support.mdbList.addList(42)
        val mdbList = component.mdbListRepositoryProvider.get()
        assertTrue(mdbList.connectWithApiKey("good-key"))
        mdbList.modifyList(MediaType.MOVIE, 101, 42, add = true)
        mdbList.modifyList(MediaType.TV, 201, 42, add = true)

        val row = CatalogConfig(id = "mdb", title = "My list", sourceType = CatalogSourceType.MDBLIST, sourceRef = "mdblist_list:42")
        val page = component.mediaRepositoryProvider.get().loadCustomCatalogPage(row, 0, 10)
        assertEquals(listOf(101 to MediaType.MOVIE, 201 to MediaType.TV), page.items.map { it.id to it.mediaType })
    }
}
