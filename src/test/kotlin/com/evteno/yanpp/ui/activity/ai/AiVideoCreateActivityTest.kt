/*
 * Drives the AI video create screen with a logged-in user whose points are granted on the Backend
 * server. The screen is opened through its own start() intent, then Compose clicks, toasts and
 * started activities are checked. setUp rebuilds the EasyHttp config with an interceptor that
 * keeps the last request body sent to a ToVideo path, so tests can read what the app submitted.
 * Screens closes each create screen, so one test can open several in turn.
 */
package com.evteno.yanpp.ui.activity.ai

import android.app.Activity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.evteno.yanpp.Backend
import com.evteno.yanpp.Screens
import com.evteno.yanpp.shows
import com.evteno.yanpp.answer
import com.evteno.yanpp.login
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.RequestHandler
import com.evteno.yanpp.pickPhoto
import com.evteno.yanpp.post
import com.evteno.yanpp.ui.activity.image.ImageSelectActivity
import com.evteno.yanpp.ui.activity.user.VipActivity
import com.evteno.yanpp.waitFor
import com.hjq.http.EasyConfig
import okhttp3.OkHttpClient
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AiVideoCreateActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val screens = Screens()

    /** The last body the app posted to the AI video API */
    private var submitted = ""

    @Before
    fun setUp() {
        Backend.use()
        // The client is replaced only to add the interceptor, and server and RequestHandler are
        // set again in the same chain. A ToVideo request overwrites submitted, and every request
        // is passed on unchanged.
        EasyConfig.with(OkHttpClient.Builder().addInterceptor { chain ->
            if (chain.request().url.encodedPath.endsWith("ToVideo")) {
                submitted = Buffer().also { chain.request().body!!.writeTo(it) }.readUtf8()
            }
            chain.proceed(chain.request())
        }.build()).setServer(Backend.server.url).setHandler(RequestHandler()).into()
    }

    /**
     * Fetches the template list straight from the server: ids below 4 are looked up among
     * image_to_video templates, 4 and up among text_to_video. So template(1) is an image template
     * and template(4) a text one, and first throws if the id is not in that list.
     */
    private fun template(id: Int) = post("/api/video/videoTemplateList", "template_type=" + if (id < 4) "image_to_video" else "text_to_video")
        .getJSONArray("data").map { it as com.alibaba.fastjson.JSONObject }.first { it.getIntValue("id") == id }
        .toJavaObject(AppApi.VideoTemplateListApi.VideoTemplateBean::class.java)

    /**
     * start() runs on a throwaway plain Activity, and the intent it fires opens the screen under
     * Screens. type defaults to the template's own type, so a null template needs an explicit
     * type.
     */
    private fun create(template: AppApi.VideoTemplateListApi.VideoTemplateBean?, type: String = template!!.template_type): AiVideoCreateActivity {
        val opener = Robolectric.buildActivity(Activity::class.java).setup().get()
        AiVideoCreateActivity.start(opener, type, template)
        return screens.start(AiVideoCreateActivity::class.java, shadowOf(opener).nextStartedActivity)
    }

    @Test
    fun aTemplateVideoIsSubmittedForItsPoints() {
        login("13800000121")
        Backend.server.addPoints("13800000121", 100)
        val create = create(template(4))
        waitFor("points") { compose.shows("所需积分：20") && compose.shows("我的积分：100") }
        compose.onNodeWithText("夕阳下的海边，海浪轻轻拍打沙滩").assertExists()
        compose.onNodeWithText("1080p").performScrollTo().performClick()
        compose.onNodeWithText("10").performScrollTo().performClick()
        // The server refuses 1080p with 10 s, and the screen shows this both as text and as a
        // toast. Switching back to 480p must bring the price back to 20.
        waitFor("a combination the stand-in refuses") { compose.shows("当前配置暂不支持") }
        assertEquals("当前配置暂不支持，请调整参数", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("480p").performScrollTo().performClick()
        waitFor("points for 480p 10 s") { compose.shows("所需积分：20") }

        compose.onNodeWithText("生成视频").performClick()
        waitFor("submitted") { create.isFinishing }
        assertEquals("视频生成任务已提交，请在历史记录中查看进度", ShadowToast.getTextOfLatestToast())
        assertEquals(AiVideoHistoryActivity::class.java.name, shadowOf(create).nextStartedActivity.component!!.className)
        // The score is read fresh from the server with the stored token and polled until the
        // 20-point price has been taken from the 100.
        waitFor("my points") { post("/userInfo", "", com.evteno.yanpp.kv.getString("MMKV_USER_TOKEN", "")!!).getJSONObject("data").getIntValue("score") == 80 }
    }

    @Test
    fun shortPointsLeadToThePointsTab() {
        login("13800000122")
        // No points are added for this user, so the 20-point template must give the shortage toast
        // and open VipActivity on its points tab.
        val create = create(template(5))
        waitFor("points") { compose.shows("所需积分：20") }
        compose.onNodeWithText("生成视频").performClick()
        waitFor("the answer") { ShadowToast.getTextOfLatestToast() == "积分不足，请先获取积分" }
        val vip = shadowOf(create).nextStartedActivity
        assertEquals(VipActivity::class.java.name, vip.component!!.className)
        assertEquals("points", vip.getStringExtra("tab_type"))
    }

    /**
     * Clears submitted, presses generate and waits for the screen to finish. It then closes all
     * screens so the next create() stands alone, and returns the recorded body, which is empty if
     * no ToVideo request went out.
     */
    private fun submit(create: AiVideoCreateActivity): String {
        submitted = ""
        compose.onNodeWithText("生成视频").performClick()
        waitFor("submitted") { create.isFinishing }
        screens.close()
        return submitted
    }

    @Test
    fun theRequestCarriesTheTemplateIdTheFileOrTheDemoImage() {
        login("13800000123")
        Backend.server.addPoints("13800000123", 500)
        // text: the template id only while the prompt is the template's own
        assertTrue(submit(create(template(4))).contains("template_id=4"))
        create(template(4)).also { compose.onNode(hasSetTextAction()).performTextReplacement("一只猫") }
            .let { assertTrue(!submit(it).contains("template_id")) }
        create(template(4)).also { compose.onNodeWithText("随机").performClick() }
            .let { assertTrue(!submit(it).contains("template_id")) }
        // image: a picked file, else the demo image when the prompt was edited, else the template id
        create(null, "image_to_video").also {
            compose.onNode(hasSetTextAction()).performTextReplacement("挥手")
            compose.onNodeWithText("点击从相册选择图片").performScrollTo().performClick()
            // The album button opens ImageSelectActivity for a result. answer plays that screen,
            // pickPhoto answers its system picker with the small PNG, and the result goes back to
            // the create screen, so the upload's file name starts with IMG_.
            answer(it, ImageSelectActivity::class.java) { screen -> pickPhoto(screen) }
        }.let { val body = submit(it); assertTrue(body.contains("filename=\"IMG_") && !body.contains("template_id")) }
        // With template 1's prompt edited and no file picked, a file named template_ is sent
        // instead of the id. Left unedited, the next line sends template_id=1.
        create(template(1)).also { compose.onNode(hasSetTextAction()).performTextReplacement("挥手") }
            .let { val body = submit(it); assertTrue(body.contains("filename=\"template_") && !body.contains("template_id")) }
        assertTrue(submit(create(template(1))).contains("template_id=1"))
    }
}
