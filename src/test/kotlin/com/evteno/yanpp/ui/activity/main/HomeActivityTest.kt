/*
 * Tests HomeActivity's tab bar: which tabs the two MMKV flags show, and that tabs needing a login
 * open the login screen when no one is logged in. It also covers the double back press to leave,
 * and which pager page a start() for the mine page or a recreation lands on. home() writes both
 * flags before building a new activity each time.
 */
package com.evteno.yanpp.ui.activity.main

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.evteno.yanpp.Backend
import com.evteno.yanpp.R
import com.evteno.yanpp.kv
import com.evteno.yanpp.login
import com.evteno.yanpp.ui.activity.user.AuthLoginActivity
import com.evteno.yanpp.ui.fragment.TabBarMineFragmentCompose
import com.evteno.yanpp.waitFor
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Before
    fun setUp() {
        Backend.use()
    }

    private fun home(showIndex: Boolean, showAi: Boolean): HomeActivity {
        kv.putBoolean("MMKV_IS_SHOW_MOLIAN", showIndex)
        kv.putBoolean("MMKV_IS_SHOW_AI", showAi)
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    private fun HomeActivity.tabs(): RecyclerView = findViewById(R.id.rv_home_navigation)

    /**
     * Reads the title view of each adapter position. findViewHolderForAdapterPosition needs the
     * rows laid out, which setup() has done for these few tabs.
     */
    private fun HomeActivity.tabTitles() = tabs().let { rv ->
        (0 until rv.adapter!!.itemCount).map {
            rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_home_navigation_title).text.toString()
        }
    }

    @Test
    fun tabsFollowTheConfigAndLoginOnlyTabsAskForLogin() {
        // Both flags off leave two tabs; both on give four, with AI video and mine at positions 2
        // and 3.
        assertEquals(listOf("漫画", "我的"), home(showIndex = false, showAi = false).tabTitles())

        val home = home(showIndex = true, showAi = true)
        assertEquals(listOf("首页", "漫画", "AI视频", "我的"), home.tabTitles())
        // This test logs no one in, so both login-only tabs must start AuthLoginActivity.
        for (loginOnly in listOf(2, 3)) {
            home.tabs().findViewHolderForAdapterPosition(loginOnly)!!.itemView.performClick()
            assertEquals(AuthLoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        }

        // the user has been on the page a while before pressing back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        @Suppress("DEPRECATION")
        home.onBackPressed()
        // The first press only shows the toast. The second finishes the screen and moves the task
        // to the back.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        @Suppress("DEPRECATION")
        home.onBackPressed()
        waitFor("all screens closed") { home.isFinishing }
        assertTrue(shadowOf(home).isTaskMovedToBack)
    }

    @Test
    fun theMinePageIsOpenedAndRestoredBesideTheAiVideoTab() {
        login("13800000021")
        kv.putBoolean("MMKV_IS_SHOW_MOLIAN", true)
        kv.putBoolean("MMKV_IS_SHOW_AI", true)
        val app = ApplicationProvider.getApplicationContext<Application>()
        HomeActivity.start(app, TabBarMineFragmentCompose::class.java)
        val mine = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Pager item 2 holds the mine page although its tab is at position 3. With the user logged
        // in, nothing else is started.
        assertEquals(2, mine.findViewById<ViewPager>(R.id.vp_home_pager).currentItem)
        assertNull(shadowOf(mine).nextStartedActivity)

        // 首页 → 我的, then the system recreates the screen
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        controller.get().tabs().findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        // After the rebuild the mine page is still selected, and no login screen is started.
        val home = controller.recreate().get()
        assertEquals(2, home.findViewById<ViewPager>(R.id.vp_home_pager).currentItem)
        assertNull(shadowOf(home).nextStartedActivity)
    }
}
