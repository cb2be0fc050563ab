/*
 * Checks the order in which Constants.TMDB_BASE_URL is resolved: the zenvaria.tmdb.url system
 * property wins over the tmdb.url preference, which wins over the built-in address.
 */
package com.zenvaria.tv.util

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConstantsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * System properties are shared by the whole JVM, so the property is removed for later tests.
     */
    @After fun clear() {
        System.clearProperty("zenvaria.tmdb.url")
    }

    @Test fun aSystemPropertyThenAStoredSettingOverrideTheBuiltInAddress() {
        System.clearProperty("zenvaria.tmdb.url")
        Constants.init(context)
        assertEquals("https://api.themoviedb.org/3/", Constants.TMDB_BASE_URL)

        // commit writes at once; the next read changes without another init, so the getter reads
        // the preference each time.
        context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString("tmdb.url", "http://127.0.0.1:8101/3/").commit()
        assertEquals("http://127.0.0.1:8101/3/", Constants.TMDB_BASE_URL)

        System.setProperty("zenvaria.tmdb.url", "http://127.0.0.1:8102/3/")
        assertEquals("http://127.0.0.1:8102/3/", Constants.TMDB_BASE_URL)
    }
}
