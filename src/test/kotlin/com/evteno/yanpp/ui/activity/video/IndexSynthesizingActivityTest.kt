/*
 * Tests IndexSynthesizingActivity, which waits on a merge job at the backend and then hands off to
 * the result screen. The first test creates a merge job as the app does: log in, make the account
 * VIP, upload a photo, sign the parameters and post them. It then opens the screen with the
 * returned mergeVideoLogId and follows it into IndexSyntheticResultActivity for playing and
 * saving. The second test points the HTTP client at a stopped server so every poll fails. setUp
 * stores the chosen video under MMKV_VIDEO_INFO for both screens to read.
 */
package com.evteno.yanpp.ui.activity.video

import android.content.Intent
import android.os.Environment
import android.view.View
import com.blankj.utilcode.util.EncryptUtils
import com.evteno.backend.BackendServer
import com.evteno.yanpp.Backend
import com.evteno.yanpp.R
import com.evteno.yanpp.common.config.AppConfig
import com.evteno.yanpp.kv
import com.evteno.yanpp.login
import com.evteno.yanpp.post
import com.evteno.yanpp.ui.widget.EmptyControlVideo
import com.evteno.yanpp.waitFor
import com.hjq.http.EasyConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class IndexSynthesizingActivityTest {

    /**
     * The first video of page 1 for typeId 1, fetched when the test instance is made; setUp stores
     * it as the current video.
     */
    private val video = post("/videoList", "typeId=1&page=1&limit=10").getJSONObject("data").getJSONArray("data").getJSONObject(0)

    @Before
    fun setUp() {
        Backend.use()
        kv.putString("MMKV_VIDEO_INFO", video.toJSONString())
    }

    private fun merging(id: String) = Robolectric.buildActivity(IndexSynthesizingActivity::class.java,
        Intent().putExtra("mergeVideoLogId", id)).setup().get()

    @Test
    fun theMergedVideoIsPolledForThenPlayedAndSaved() {
        // Every media source gets a 60 000 ms duration, so the result player can prepare and start
        // under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val token = login("13800000061")
        Backend.server.makeVip("13800000061")
        val userId = post("/userInfo", "", token).getJSONObject("data").getString("id")
        val photoId = post("/uploadToOss", "content=data%3Aimage%2Fpng%3Bbase64%2CiVBORw0KGgo%3D", token)
            .getJSONObject("data").getString("photo_id")
        val params = "nonce=n1&photoId=$photoId&userId=$userId&videoId=" + video.getString("id")
        // The sign is the lower-case MD5 of the parameters in alphabetical order followed by the
        // sign key; nonce, photoId, userId and videoId are already in that order.
        val sign = EncryptUtils.encryptMD5ToString(params + AppConfig.envSignKey).lowercase()
        val job = post("/mergeVideo", "$params&sign=$sign", token).getJSONObject("data").getString("mergeVideoLogId")

        val merging = merging(job)
        // The job may need several polling rounds before it is done, hence the 15 second limit.
        waitFor("the merged video", 15_000) { shadowOf(merging).peekNextStartedActivity() != null }
        assertEquals(IndexSyntheticResultActivity::class.java.name, shadowOf(merging).nextStartedActivity.component!!.className)
        assertTrue(merging.isFinishing)

        val result = Robolectric.buildActivity(IndexSyntheticResultActivity::class.java).setup().get()
        val player = result.findViewById<EmptyControlVideo>(R.id.gsy_detail_player)
        // The player reaches state 2, the state these tests wait for as playing, before its url is
        // compared with the video's file.
        waitFor("playing") { player.currentState == 2 }
        assertEquals(video.getString("video_file"), player.url)
        result.findViewById<View>(R.id.btn_save_video).performClick()
        waitFor("saved") { ShadowToast.getTextOfLatestToast() == "保存到相册成功" }
        val album = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), Environment.DIRECTORY_MOVIES)
        // After the first save the album holds exactly one file, and it is not empty.
        assertTrue(album.listFiles()!!.single().length() > 0)
        result.findViewById<View>(R.id.btn_save_video).performClick()
        // A second tap does not save again; it only reports that the video is already in the
        // album.
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pollingGivesUpAfterThirtySixFailures() {
        // Starts a server on a free port and stops it at once, so its url refuses connections and
        // each poll fails.
        val gone = BackendServer.start(0).apply { stop() }
        EasyConfig.getInstance().setServer(gone.url)
        val merging = merging("1")
        // The counter is set straight to 36, the count in the test's name, so the test need not
        // wait through the earlier failed polls.
        merging.queryTimes = 36
        waitFor("giving up", 15_000) { merging.isFinishing }
        assertEquals("合成失败", ShadowToast.getTextOfLatestToast())
    }
}
