package com.evteno.yanpp

import android.os.Looper
import com.evteno.backend.BackendServer
import com.hjq.http.EasyConfig
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** The backend stand-in, started once, and the app pointed at it through its server setting */
object Backend {

    val server: BackendServer by lazy { BackendServer.start(0) }

    fun use(): BackendServer {
        System.setProperty("yanpp.server", server.url)
        EasyConfig.getInstance().setServer(server.url)
        return server
    }
}

/** Runs the main looper until the condition holds (requests come back through background threads) */
fun waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        shadowOf(Looper.getMainLooper()).idle()
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(10)
    }
}
