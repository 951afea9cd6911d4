/*
 * Launches SplashActivity as the launcher would, and checks the privacy consent flow, the config
 * saved in MMKV after consent, and that closing the splash ad leads to HomeActivity. privacyDialog
 * waits until one more dialog than before has been shown, since ShadowDialog still lists the
 * dialogs of earlier launches.
 */
package com.evteno.yanpp.ui.activity.main

import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.airbnb.lottie.LottieCompositionFactory
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.evteno.yanpp.Backend
import com.evteno.yanpp.R
import com.evteno.yanpp.kv
import com.evteno.yanpp.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Before
    fun setUp() {
        Backend.use()
        // the splash animation is loaded at once, so that no splash of an earlier test gets it late and goes on here
        LottieCompositionFactory.fromRawResSync(ApplicationProvider.getApplicationContext(), R.raw.splash_lottie)
    }

    private fun launch(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()

    private fun privacyDialog(shownBefore: Int) = waitFor("privacy dialog") {
        ShadowDialog.getShownDialogs().size > shownBefore
    }.let { ShadowDialog.getLatestDialog() }

    /**
     * Peeks first so the wait leaves the intent in place, then takes it and checks that it targets
     * HomeActivity.
     */
    private fun waitForHome(splash: SplashActivity) {
        waitFor("home") { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun consentIsAskedOnceThenTheConfigLeadsHome() {
        var splash = launch()
        // Declining finishes the splash without saving consent, so the next launch asks again,
        // hence the count of 1 there.
        privacyDialog(0).findViewById<View>(R.id.tv_dis_agree).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(kv.getBoolean("MMKV_IS_AGREE_PROTOCOL", false))

        splash = launch()
        privacyDialog(1).findViewById<View>(R.id.btn_agree).performClick()
        assertTrue(kv.getBoolean("MMKV_IS_AGREE_PROTOCOL", false))
        waitForHome(splash)
        // the stand-in's config: its version 140 is above the app's 139, AI video is on
        assertTrue(kv.getBoolean("MMKV_IS_SHOW_MOLIAN", false))
        assertTrue(kv.getBoolean("MMKV_IS_SHOW_AI", false))

        // With consent saved, a third launch goes home with no new dialog, so two dialogs remain
        // in all.
        splash = launch()
        waitForHome(splash)
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun theSplashAdClosingLeadsHomeAndEndsTheSplash() {
        val splash = launch()
        // The listener is called directly with a minimal ad object, so no ad is loaded, and its
        // close alone must start home and finish the splash.
        SplashActivity.SplashAdListener(splash, false).onSplashAdClose(object : CSJSplashAd {
            override fun getSplashView(): View? = null
            override fun setSplashAdListener(listener: CSJSplashAd.SplashAdListener?) {}
        }, 1)
        waitForHome(splash)
        assertTrue(splash.isFinishing)
    }
}
