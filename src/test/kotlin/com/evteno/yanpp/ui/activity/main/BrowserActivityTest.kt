/*
 * Opens BrowserActivity through its own start() from the application context, builds it from the
 * intent that call fired, and checks the URL given to its WebView and that the title bar's back
 * button finishes the screen.
 */
package com.evteno.yanpp.ui.activity.main

import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.evteno.yanpp.R
import com.hjq.bar.TitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowserActivityTest {

    @Test
    fun opensItsUrlAndBackCloses() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        BrowserActivity.start(app, "https://example.com/service.html")
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The shadow records the last loadUrl argument, so nothing is fetched from the network.
        assertEquals("https://example.com/service.html", shadowOf(browser.findViewById<WebView>(R.id.wv_browser_view)).lastLoadedUrl)
        browser.findViewById<TitleBar>(R.id.title_bar).leftView.performClick()
        assertTrue(browser.isFinishing)
    }
}
