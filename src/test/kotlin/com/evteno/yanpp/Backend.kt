package com.evteno.yanpp

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evteno.backend.BackendServer
import com.evteno.yanpp.core.store.DataViewModel
import com.evteno.yanpp.network.api.AppApi
import com.hjq.http.EasyConfig
import com.tencent.mmkv.MMKV
import java.io.File
import java.time.Duration
import java.util.Base64
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The backend stand-in, started once, and the app pointed at it through its server setting */
object Backend {

    /**
     * Port 0 lets the system pick a free port. lazy starts the server on first use, and later
     * callers share it.
     */
    val server: BackendServer by lazy { BackendServer.start(0) }

    /** Also turns the phone's animations off, as for any UI test */
    fun use(): BackendServer {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // A zero scale makes animators end at once, so screens settle without waiting out
        // transitions.
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        System.setProperty("yanpp.server", server.url)
        EasyConfig.getInstance().setServer(server.url)
        return server
    }
}

val kv: MMKV get() = MMKV.defaultMMKV()

/** Runs the main looper until the condition holds (requests come back through background threads) */
fun waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
    // The deadline is wall-clock time. Each round advances the main looper 50 ms and sleeps 10 ms
    // so background threads can deliver.
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // The test fails here rather than hanging when the condition never holds.
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(10)
    }
}

/** Whether a Compose screen shows this text now */
fun ComposeTestRule.shows(text: String) = onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

/** A POST to the stand-in, as the app sends it; the answer's JSON */
fun post(path: String, form: String, token: String = ""): JSONObject {
    // The token header is always sent, empty unless a token is given.
    val request = Request.Builder().url(Backend.server.url + path).header("token", token)
        .post(form.toRequestBody("application/x-www-form-urlencoded".toMediaType())).build()
    // A fresh OkHttpClient has none of the app's EasyConfig interceptors. A response without a
    // body throws here.
    return OkHttpClient().newCall(request).execute().use { JSON.parseObject(it.body!!.string()) }
}

/** Logs the user in through the stand-in and keeps token and user info as the login screen does */
fun login(mobile: String): String {
    post("/smsSend", "mobile=$mobile")
    // The server keeps the last code it issued per number, so login uses the right captcha without
    // an SMS.
    val login = post("/mobilelogin", "mobile=$mobile&captcha=" + Backend.server.lastCode(mobile))
    val token = login.getJSONObject("data").getJSONObject("userinfo").getString("token")
    // Token and user info are written through DataViewModel, so later instances read them as after
    // a real login.
    val model = DataViewModel(ApplicationProvider.getApplicationContext())
    model.setToken(token)
    model.setUserInfo(post("/userInfo", "", token).getObject("data", AppApi.AuthGetUserInfoApi.AuthUserInfoBean::class.java))
    return token
}

/** A small picture on the phone's storage, as the camera or the album gives it */
fun photoFile(): File = File(ApplicationProvider.getApplicationContext<Application>().filesDir, "photo.png").apply {
    writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="))
}

/** Plays the screen that the caller started for a result (built from its intent), then hands its result back */
fun <T : Activity> answer(caller: Activity, screen: Class<T>, play: (T) -> Unit) {
    // Started-for-result intents are popped until one targets the screen; any before it are
    // dropped. first() throws when none matches.
    val started = generateSequence { shadowOf(caller).nextStartedActivityForResult?.intent }
        .first { it.component?.className == screen.name }
    val child = Robolectric.buildActivity(screen, started).setup().get()
    play(child)
    // The child's result code and intent reach the caller as its activity result. The queue is
    // then cleared so the next answer starts fresh.
    shadowOf(caller).receiveResult(started, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    shadowOf(caller).clearNextStartedActivities()
}

/** The album: hands back the picture (or the file given) for the system picker that the screen started */
fun pickPhoto(screen: Activity, file: File = photoFile()) {
    // The next started-for-result intent must be the picker; if none is queued, this throws.
    val picker = shadowOf(screen).nextStartedActivityForResult.intent
    shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
}

/** The screens a test starts; closed after it, so that no Compose screen runs on into the next test */
class Screens : ExternalResource() {

    /**
     * Controllers are kept so close can take each screen through pause, stop and destroy.
     */
    private val started = ArrayList<ActivityController<*>>()

    fun <T : Activity> start(screen: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(screen, intent).setup().also { started += it }.get()

    fun close() {
        started.forEach { it.pause().stop().destroy() }
        started.clear()
        // Runs whatever the teardown posted before the next test begins.
        shadowOf(Looper.getMainLooper()).idle()
    }

    override fun after() = close()
}
