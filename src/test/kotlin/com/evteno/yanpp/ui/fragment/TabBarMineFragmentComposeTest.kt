/*
 * Tests the Compose Mine tab inside HomeActivity: showing the logged-in user, refreshing by pull,
 * logging out, and the pages its menu opens. The empty compose rule launches no activity itself,
 * so screens.start launches home and the rule then finds nodes in it. setUp turns the
 * MMKV_IS_SHOW_ flags off so home shows the two tabs mine relies on, with Mine second. Changes
 * made on the backend after the tab loads appear only after a swipe-down refresh.
 */
package com.evteno.yanpp.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.onRoot
import androidx.recyclerview.widget.RecyclerView
import com.evteno.yanpp.Backend
import com.evteno.yanpp.R
import com.evteno.yanpp.Screens
import com.evteno.yanpp.common.config.AppConfig
import com.evteno.yanpp.kv
import com.evteno.yanpp.login
import com.evteno.yanpp.ui.activity.AboutActivity
import com.evteno.yanpp.ui.activity.main.BrowserActivity
import com.evteno.yanpp.ui.activity.main.HomeActivity
import com.evteno.yanpp.ui.activity.user.VipActivity
import com.evteno.yanpp.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TabBarMineFragmentComposeTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val screens = Screens()

    @Before
    fun setUp() {
        Backend.use()
        kv.putBoolean("MMKV_IS_SHOW_MOLIAN", false)
        kv.putBoolean("MMKV_IS_SHOW_AI", false)
    }

    /** Home with 漫画 and 我的; the Mine tab opened */
    private fun mine(mobile: String): HomeActivity {
        login(mobile)
        val home = screens.start(HomeActivity::class.java)
        // With the flags from setUp, position 1 of the navigation list is the Mine tab.
        home.findViewById<RecyclerView>(R.id.rv_home_navigation).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Lets the tab's Compose content settle before any node is looked up.
        compose.waitForIdle()
        return home
    }

    @Test
    fun theUserIsShownRefreshedAndLoggedOut() {
        val home = mine("13800000071")
        compose.onNodeWithText("13800000071").assertExists()
        compose.onNodeWithText("2000-01-01").assertDoesNotExist()

        // The server-side changes are not shown until the pull to refresh; the wait ends when the
        // 35 points appear.
        Backend.server.makeVip("13800000071")
        Backend.server.addPoints("13800000071", 35)
        compose.onRoot().performTouchInput { swipeDown() }
        waitFor("the refreshed user") { compose.onAllNodes(hasText("35")).fetchSemanticsNodes().isNotEmpty() }
        // After the refresh the user is VIP, and the expiry label is shown.
        compose.onNodeWithText("到期时间: ").assertExists()

        compose.onNodeWithText("退出登录").performScrollTo().performClick()
        assertEquals("是否要退出登录?", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message_message).text)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_message_confirm).performClick()
        // Logging out brings back the login prompt and empties both the stored token and the user
        // info.
        compose.onNodeWithText("立即登录").assertExists()
        assertTrue(kv.getString("MMKV_USER_TOKEN", "").isNullOrEmpty())
        assertTrue(kv.getString("MMKV_USER_INFO", "").isNullOrEmpty())
    }

    @Test
    fun theMenuOpensItsPages() {
        val home = mine("13800000072")
        // Each call takes the next started activity off the queue, so one call follows each click,
        // in order.
        val opened = { shadowOf(home).nextStartedActivity }
        compose.onNodeWithText("服务条款").performClick()
        opened().let { assertEquals(BrowserActivity::class.java.name, it.component!!.className); assertEquals(AppConfig.getServiceUrl(), it.getStringExtra("url")) }
        compose.onNodeWithText("隐私政策").performClick()
        assertEquals(AppConfig.getPrivacyUrl(), opened().getStringExtra("url"))
        compose.onNodeWithText("充值").performClick()
        opened().let { assertEquals(VipActivity::class.java.name, it.component!!.className); assertEquals("points", it.getStringExtra("tab_type")) }
        compose.onNodeWithText("关于我们").performScrollTo().performClick()
        // The About screen is built from the very intent that Mine started.
        val about = Robolectric.buildActivity(AboutActivity::class.java, opened()).setup().get()
        assertEquals("V1.3.9", about.findViewById<TextView>(R.id.tv_version).text.trim())
        about.findViewById<View>(R.id.tv_beian).performClick()
        assertEquals("https://beian.miit.gov.cn/#/Integrated/index", shadowOf(about).nextStartedActivity.getStringExtra("url"))
        compose.onNodeWithText("联系我们").performScrollTo().performClick()
        // Contact us opens a dialog rather than a page.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
