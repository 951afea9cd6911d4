/*
 * Sends real EasyHttp requests to the Backend server, with the test class as lifecycle owner, and
 * checks how RequestHandler turns each answer into HttpData. After each request, waitFor runs the
 * main looper until the listener has filled a local variable. Three cases follow in order: a list
 * that loads, a login the server refuses, and a list parsed as the wrong type.
 */
package com.evteno.yanpp.network.model

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.evteno.yanpp.Backend
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.exception.ResultException
import com.evteno.yanpp.waitFor
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestHandlerTest : LifecycleOwner {

    /**
     * createUnsafe skips the main-thread check on state changes, and RESUMED gives requests bound
     * to this owner a live lifecycle for the whole test.
     */
    override val lifecycle = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }

    @Before
    fun setUp() {
        Backend.use()
    }

    @Test
    fun everyCodeReachesOnSucceedAndDataOfAnotherTypeFails() {
        var types: HttpData<List<AppApi.GetIndexTypeApi.IndexTypeBean>>? = null
        EasyHttp.post(this).api(AppApi.GetIndexTypeApi())
            .request(object : OnHttpListener<HttpData<List<AppApi.GetIndexTypeApi.IndexTypeBean>>> {
                override fun onSucceed(result: HttpData<List<AppApi.GetIndexTypeApi.IndexTypeBean>>) { types = result }
                override fun onFail(e: Exception) = throw e
            })
        waitFor("typeList") { types != null }
        assertEquals(1, types!!.code)
        assertEquals("热门", types!!.data[0].name)

        // A refused login still reaches onSucceed, with code 0, the server's message and null
        // data, so callers have to check code themselves.
        var login: HttpData<AppApi.AuthLoginApi.AuthLoginApiDataBean>? = null
        EasyHttp.post(this).api(AppApi.AuthLoginApi().setMobile("13800000001").setCaptcha("0000"))
            .request(object : OnHttpListener<HttpData<AppApi.AuthLoginApi.AuthLoginApiDataBean>> {
                override fun onSucceed(result: HttpData<AppApi.AuthLoginApi.AuthLoginApiDataBean>) { login = result }
                override fun onFail(e: Exception) = throw e
            })
        waitFor("mobilelogin") { login != null }
        assertEquals(0, login!!.code)
        assertEquals("验证码不正确", login!!.message)
        assertNull(login!!.data)

        // Reading the list answer as HttpData<Int> has to end in onFail with a ResultException
        // that still holds the parsed HttpData, here with code 1.
        var failure: Exception? = null
        EasyHttp.post(this).api(AppApi.GetIndexTypeApi())
            .request(object : OnHttpListener<HttpData<Int>> {
                override fun onSucceed(result: HttpData<Int>) = throw AssertionError("a list is no Int")
                override fun onFail(e: Exception) { failure = e }
            })
        waitFor("typeList as Int") { failure != null }
        assertTrue(failure is ResultException)
        assertEquals(1, (failure as ResultException).data.code)
    }
}
