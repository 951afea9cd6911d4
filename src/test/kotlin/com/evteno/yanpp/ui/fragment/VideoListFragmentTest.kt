/*
 * Tests the video feed on the home tab: category tabs, cover sizing, the login needed before
 * playing, ad slots among the videos, paging to the end, pull to refresh and recreation. feed
 * builds a home controller or takes a given one, and waits until the resumed VideoListFragment
 * under TabBarHomeFragment has rows. It returns both the controller and the fragment. slots lists
 * adapter positions whose data is null, which is how ad slots appear in the adapter.
 */
package com.evteno.yanpp.ui.fragment

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.evteno.yanpp.Backend
import com.evteno.yanpp.R
import com.evteno.yanpp.kv
import com.evteno.yanpp.login
import com.evteno.yanpp.ui.activity.main.HomeActivity
import com.evteno.yanpp.ui.activity.user.AuthLoginActivity
import com.evteno.yanpp.ui.activity.video.IndexVideoPlayActivity
import com.evteno.yanpp.waitFor
import com.google.android.material.tabs.TabLayout
import java.time.Duration
import me.jingbin.library.ByRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class VideoListFragmentTest {

    @Before
    fun setUp() {
        Backend.use()
        kv.putBoolean("MMKV_IS_SHOW_MOLIAN", true)
    }

    private fun feed(home: ActivityController<HomeActivity> = Robolectric.buildActivity(HomeActivity::class.java).setup()):
            Pair<ActivityController<HomeActivity>, VideoListFragment> {
        var list: VideoListFragment? = null
        waitFor("the first category's videos") {
            // Only a resumed child is taken; other category fragments may exist in the child
            // manager without being on screen.
            list = home.get().supportFragmentManager.fragments.filterIsInstance<TabBarHomeFragment>().firstOrNull()
                ?.childFragmentManager?.fragments?.filterIsInstance<VideoListFragment>()?.firstOrNull { it.isResumed }
            (list?.mIndexVideoAdapter?.itemCount ?: 0) > 0
        }
        // list is assigned inside the lambda, so it is set once the wait ends.
        return home to list!!
    }

    private fun VideoListFragment.slots() = (0 until mIndexVideoAdapter.itemCount).filter { mIndexVideoAdapter.getItemData(it) == null }

    @Test
    fun categoriesListTheirVideosAndATapOpensThePlayer() {
        val (controller, list) = feed()
        val home = controller.get()
        val tabs = home.findViewById<TabLayout>(R.id.tl_home_tab)
        assertEquals(listOf("热门", "古风"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val rv = list.mIndexVideoRvView
        val first = rv.findViewHolderForAdapterPosition(0)!!.itemView
        // the covers keep their videos' ratios: 720 x 1280, then 720 x 960
        assertEquals(first.layoutParams.height * 0.75f, rv.findViewHolderForAdapterPosition(1)!!.itemView.layoutParams.height.toFloat(), 1f)

        first.performClick()
        assertEquals(AuthLoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        login("13800000031")
        controller.pause().resume()
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(IndexVideoPlayActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // The second video, id 1002, is stored for the player screen to read.
        assertTrue(kv.getString("MMKV_VIDEO_INFO", "")!!.contains("\"id\":1002"))
    }

    @Test
    fun adSlotsFollowTheFifthAndTenthVideoAndAShortPageEndsTheList() {
        val (_, list) = feed()
        val rv: ByRecyclerView = list.mIndexVideoRvView
        // Page 1 brings 10 videos; a slot after the fifth and another after the tenth make 12
        // rows, at positions 5 and 11.
        assertEquals(12, list.mIndexVideoAdapter.itemCount)
        assertEquals(listOf(5, 11), list.slots())
        // the ad stand-in fills none: the slot stays empty
        rv.scrollToPosition(5)
        waitFor("slot") { rv.findViewHolderForAdapterPosition(5) != null }
        // No ad is placed, so the slot's view has no children.
        assertEquals(0, (rv.findViewHolderForAdapterPosition(5)!!.itemView as android.view.ViewGroup).childCount)

        rv.scrollToPosition(11)
        // Scrolling near the end loads page 2.
        waitFor("page 2") { list.mIndexVideoAdapter.itemCount == 15 }
        // Page 2's 3 videos add no slot.
        assertEquals(listOf(5, 11), list.slots())
        rv.scrollToPosition(14)
        // A further second passes with no new page: the list is marked ended and stays at 15 rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(rv.isLoadMoreEnd)
        assertEquals(15, list.mIndexVideoAdapter.itemCount)

        // pull down at the top: page 1 again
        rv.scrollToPosition(0)
        waitFor("top") { !rv.canScrollVertically(-1) }
        val t = SystemClock.uptimeMillis()
        // A drag from y 10 to y 400 while at the top is what starts the pull refresh.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 10f, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100f, 300f, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100f, 400f, 0))
        // The refresh replaces every row with page 1's 12 again.
        waitFor("page 1 again") { list.mIndexVideoAdapter.itemCount == 12 }
    }

    @Test
    fun aHomeRecreatedByTheSystemListsTheVideosAgain() {
        val (home, _) = feed()
        // recreate gives back the same controller holding a new activity, and feed waits for the
        // new list to fill.
        feed(home.recreate())
    }
}
