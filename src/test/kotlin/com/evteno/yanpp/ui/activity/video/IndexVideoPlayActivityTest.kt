/*
 * Covers IndexVideoPlayActivity: playing the stored video, pausing by tap, and taking a photo from
 * the album or from uploads. It also covers merging that photo into the video with a signed
 * request, sending users without VIP to the VIP page, and failing cleanly on a bad picture. setUp
 * gives media a 60 s duration, grants camera and storage permissions and stores the first listed
 * video under MMKV_VIDEO_INFO, the key the screen reads when created. playerFor, pickFromAlbum and
 * tapFirstPhoto bundle click paths the tests repeat. The first test also installs an OkHttp client
 * that captures the /mergeVideo form, so the sign can be recomputed.
 */
package com.evteno.yanpp.ui.activity.video

import android.Manifest
import android.os.Looper
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.EncryptUtils
import com.evteno.yanpp.Backend
import com.evteno.yanpp.R
import com.evteno.yanpp.answer
import com.evteno.yanpp.common.config.AppConfig
import com.evteno.yanpp.kv
import com.evteno.yanpp.login
import com.evteno.yanpp.network.model.RequestHandler
import com.evteno.yanpp.photoFile
import com.evteno.yanpp.pickPhoto
import com.evteno.yanpp.post
import com.evteno.yanpp.ui.activity.image.ImageSelectActivity
import com.evteno.yanpp.ui.activity.user.VipActivity
import com.evteno.yanpp.ui.widget.EmptyControlVideo
import com.evteno.yanpp.waitFor
import com.hjq.http.EasyConfig
import java.io.File
import java.net.URLDecoder
import java.time.Duration
import me.jingbin.library.ByRecyclerView
import okhttp3.OkHttpClient
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class IndexVideoPlayActivityTest {

    /**
     * Fetched fresh on each call; index 0 and index 1 give two different videos for the play
     * position check.
     */
    private fun video(index: Int = 0): JSONObject = post("/videoList", "typeId=1&page=1&limit=10").getJSONObject("data").getJSONArray("data").getJSONObject(index)

    @Before
    fun setUp() {
        Backend.use()
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(60_000, 0) }
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        kv.putString("MMKV_VIDEO_INFO", video().toJSONString())
    }

    /** The screen opened for this video, once its player plays */
    private fun playerFor(video: JSONObject): EmptyControlVideo {
        // Stored before the activity is built, because the screen picks its video from this key as
        // it is created.
        kv.putString("MMKV_VIDEO_INFO", video.toJSONString())
        val player = Robolectric.buildActivity(IndexVideoPlayActivity::class.java).setup().get().findViewById<EmptyControlVideo>(R.id.gsy_detail_player)
        waitFor("playing") { player.currentState == 2 }
        return player
    }

    /** Opens the photo sheet, the album and the legal notice; the album hands back this file */
    private fun IndexVideoPlayActivity.pickFromAlbum(file: File) {
        findViewById<View>(R.id.btn_transform).performClick()
        findViewById<View>(R.id.cv_album).performClick()
        findViewById<View>(R.id.btn_confirm).performClick()
        // answer plays the part of the started ImageSelectActivity and hands back the given file,
        // which may be missing or not a picture.
        answer(this, ImageSelectActivity::class.java) { pickPhoto(it, file) }
    }

    /** Opens the photo sheet and taps its first photo */
    private fun IndexVideoPlayActivity.tapFirstPhoto() {
        findViewById<View>(R.id.btn_transform).performClick()
        // The sheet fills its photo list asynchronously, so the first row is waited for before it
        // is clicked.
        waitFor("the sheet's photos") { findViewById<ByRecyclerView>(R.id.rv_photos).findViewHolderForAdapterPosition(0) != null }
        findViewById<ByRecyclerView>(R.id.rv_photos).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    @Test
    fun aPhotoFromTheAlbumIsUploadedAndMergedIntoTheVideo() {
        var mergeForm = ""
        // The rebuilt client copies the /mergeVideo request body into mergeForm and then lets the
        // request proceed. The server and RequestHandler are set again so requests still reach the
        // test backend.
        EasyConfig.with(OkHttpClient.Builder().addInterceptor { chain ->
            if (chain.request().url.encodedPath == "/mergeVideo") mergeForm = Buffer().also { chain.request().body!!.writeTo(it) }.readUtf8()
            chain.proceed(chain.request())
        }.build()).setServer(Backend.server.url).setHandler(RequestHandler()).into()
        // The user id is fetched here because the sign check below takes userId from this value,
        // not from the captured form.
        val userId = post("/userInfo", "", login("13800000051")).getJSONObject("data").getString("id")
        Backend.server.makeVip("13800000051")
        val controller = Robolectric.buildActivity(IndexVideoPlayActivity::class.java).setup()
        val play = controller.get()
        val player = play.findViewById<EmptyControlVideo>(R.id.gsy_detail_player)
        waitFor("playing") { player.currentState == 2 }
        assertEquals(video().getString("video_file"), player.url)
        // A tap pauses the player, moving it from state 2 to 5 and showing the pause icon; a
        // second tap returns it to 2.
        player.performClick()
        assertEquals(5, player.currentState)
        assertEquals(View.VISIBLE, play.findViewById<View>(R.id.iv_play_pause_icon).visibility)
        player.performClick()
        assertEquals(2, player.currentState)

        play.pickFromAlbum(photoFile())
        // The picked file is uploaded and then shows up as the only photo in the sheet's adapter.
        waitFor("the uploaded photo in the sheet") { play.mUserPhotosAdapter.itemCount == 1 }

        play.tapFirstPhoto()
        waitFor("merging") { shadowOf(play).peekNextStartedActivity() != null }
        val merging = shadowOf(play).nextStartedActivity
        assertEquals(IndexSynthesizingActivity::class.java.name, merging.component!!.className)
        assertTrue(merging.getStringExtra("mergeVideoLogId")!!.isNotEmpty())
        // the sign: the parameters sorted, joined with &, the sign key after them, MD5 in lower case
        val form = mergeForm.split('&').associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        // Only these four fields are signed; the sign field itself is left out.
        val signed = listOf("videoId", "photoId", "nonce").map { "$it=" + form[it] } + "userId=$userId"
        assertEquals(EncryptUtils.encryptMD5ToString(signed.sorted().joinToString("&") + AppConfig.envSignKey).lowercase(), form["sign"])

        // leaving the screen keeps the play position of this video, for this video only
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Two simulated seconds of playing before the pause make the kept position at least 2000
        // ms.
        controller.pause()
        // Reopening the same video resumes from the kept position, while another video starts
        // below 2000 ms, so positions are kept per video.
        assertTrue(playerFor(video()).playPosition >= 2000)
        assertTrue(playerFor(video(1)).playPosition < 2000)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPictureThatCannotBeReadOrScaledEndsWithItsToast() {
        login("13800000053")
        val play = Robolectric.buildActivity(IndexVideoPlayActivity::class.java).setup().get()
        // A missing file fails at reading with a toast at once; the text file below fails later,
        // at processing, hence the wait there.
        play.pickFromAlbum(File(play.filesDir, "gone.png"))
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast())
        play.pickFromAlbum(File(play.filesDir, "notes.png").apply { writeText("not a picture") })
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "图片处理失败" }
        // No progress dialog is left showing after the failure.
        assertFalse(play.isShowDialog())
    }

    @Test
    fun aUserWithoutVipIsOfferedTheVipPage() {
        val token = login("13800000052")
        // The photo is uploaded through the API beforehand, so the sheet lists it without going
        // through the album.
        post("/uploadToOss", "content=data%3Aimage%2Fpng%3Bbase64%2CiVBORw0KGgo%3D", token)
        val play = Robolectric.buildActivity(IndexVideoPlayActivity::class.java).setup().get()
        waitFor("the uploaded photo") { play.mUserPhotosAdapter.itemCount == 1 }
        play.tapFirstPhoto()
        waitFor("the VIP dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Confirming the VIP dialog starts VipActivity and finishes the player screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_message_confirm).performClick()
        assertEquals(VipActivity::class.java.name, shadowOf(play).nextStartedActivity.component!!.className)
        assertTrue(play.isFinishing)
    }
}
