package com.evteno.yanpp

import android.app.Application
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.evteno.backend.BackendServer
import com.hjq.http.EasyConfig
import com.tencent.mmkv.MMKV
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** The backend stand-in, started once, and the app pointed at it through its server setting */
object Backend {

    val server: BackendServer by lazy { BackendServer.start(0) }

    /** Also turns the phone's animations off, as for any UI test */
    fun use(): BackendServer {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        System.setProperty("yanpp.server", server.url)
        EasyConfig.getInstance().setServer(server.url)
        return server
    }
}

val kv: MMKV get() = MMKV.defaultMMKV()

/** Runs the main looper until the condition holds (requests come back through background threads) */
fun waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(10)
    }
}
