/*
 * Tests the AI video history screen: its empty state, loading by page and pull to refresh over
 * tasks created on the Backend server. It then checks what a tap does for each task status, and
 * the player screen that a finished video opens. The lists are read through the activity's
 * screenState, which the second test sets directly to put chosen tasks on screen.
 */
package com.evteno.yanpp.ui.activity.ai

import android.content.Intent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.evteno.yanpp.Backend
import com.evteno.yanpp.R
import com.evteno.yanpp.Screens
import com.evteno.yanpp.shows
import com.evteno.yanpp.login
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.post
import com.evteno.yanpp.ui.widget.EmptyControlVideo
import com.evteno.yanpp.waitFor
import com.hjq.bar.TitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AiVideoHistoryActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val screens = Screens()

    @Before
    fun setUp() {
        Backend.use()
    }

    private fun history() = screens.start(AiVideoHistoryActivity::class.java)

    @Test
    fun tasksArePagedRefreshedAndEmptyStateLeadsToCreating() {
        login("13800000111")
        // A new user has no tasks, so the empty state shows. Its button opens the AI video home
        // screen and finishes the history screen.
        val empty = history()
        waitFor("the empty state") { compose.shows("暂无视频记录") }
        compose.onNodeWithText("立即生成").performClick()
        assertEquals(AiVideoHomeActivity::class.java.name, shadowOf(empty).nextStartedActivity.component!!.className)
        assertTrue(empty.isFinishing)

        val token = login("13800000112")
        Backend.server.addPoints("13800000112", 120)
        // Twelve tasks at 10 per page give a first page of 10 with hasMore set and a second page
        // of 2. So currentPage ends at 2, and the end-of-list text shows.
        repeat(12) { post("/api/video/textToVideo", "text=task$it&ratio=16:9&resolution=480p&duration=5", token) }
        val history = history()
        waitFor("page 1") { history.screenState.videoHistoryList.size == 10 && compose.shows("task11") }
        assertTrue(history.screenState.hasMore)
        // Index 9 is the last row of page 1, and reaching it loads page 2.
        compose.onNode(hasScrollAction()).performScrollToIndex(9)
        waitFor("page 2, the last") { history.screenState.videoHistoryList.size == 12 }
        // Index 12 is the row after the twelve tasks, where the end text is expected.
        compose.onNode(hasScrollAction()).performScrollToIndex(12)
        waitFor("the end") { compose.shows("没有更多数据了") }
        assertEquals(2, history.screenState.currentPage)

        // Swiping down from the top refreshes, and the only sign of success checked is the toast.
        compose.onNode(hasScrollAction()).performScrollToIndex(0).performTouchInput { swipeDown() }
        waitFor("refreshed") { ShadowToast.getTextOfLatestToast() == "刷新成功" }
    }

    /**
     * The title is "video <status>" and both status fields hold the given status, so the five
     * tasks differ only in status and url.
     */
    private fun task(status: String, url: String?) = AppApi.GetVideoCreateLogApi.VideoHistoryBean(1, "t-$status", 1,
        "text_video", url, status, "video $status", 10, null, "16:9", "m", "480p", 5, 24, 0, 0, 0, 0, null,
        status, "文生视频", "", "", "5秒", "10积分")

    @Test
    fun aTapActsByTheTaskStatusAndTheFinishedVideoPlays() {
        // Robolectric's MediaPlayer needs media info for a data source, here 60 000 ms for any
        // source, so the player can prepare the URL.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(60_000, 0) }
        login("13800000113")
        val history = history()
        waitFor("the empty state") { compose.shows("暂无视频记录") }
        val url = Backend.server.url + "/media/result_1.mp4"
        // hasMore is false so that no further page is asked for over the chosen list.
        history.screenState = history.screenState.copy(hasMore = false, videoHistoryList = listOf(task("queued", null),
            task("processing", null), task("failed", null), task("completed", ""), task("succeeded", url)))
        // Each status that cannot play answers with its own toast. "completed" has an empty url
        // and so counts as an invalid address.
        for ((status, toast) in listOf("queued" to "视频正在排队生成中，请稍后再试", "processing" to "视频正在生成中，请稍后再试",
                "failed" to "视频生成失败", "completed" to "视频地址无效")) {
            compose.onNode(hasScrollAction()).performScrollToNode(hasText("video $status"))
            compose.onNodeWithText("video $status").performClick()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("video succeeded"))
        compose.onNodeWithText("video succeeded").performClick()
        val playing: Intent = shadowOf(history).nextStartedActivity
        assertEquals(AiVideoPlayerActivity::class.java.name, playing.component!!.className)

        val player = screens.start(AiVideoPlayerActivity::class.java, playing)
        val video = player.findViewById<EmptyControlVideo>(R.id.gsy_detail_player)
        // The test treats state 2 as playing, and waitFor runs the looper until the player gets
        // there.
        waitFor("playing") { video.currentState == 2 }
        assertEquals(url, video.url)
        player.findViewById<TitleBar>(R.id.title_bar).leftView.performClick()
        assertTrue(player.isFinishing)
    }
}
