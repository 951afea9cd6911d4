/*
 * Checks that a login saved by one DataViewModel is seen by a new instance built on the same
 * Application, and that logout clears it both in memory and for any later instance. The token must
 * also appear in the EasyHttp global headers after setToken and leave them after logout.
 */
package com.evteno.yanpp.core.store

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.evteno.yanpp.network.api.AppApi
import com.hjq.http.EasyConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataViewModelTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun loginSurvivesNewInstanceAndLogoutClearsIt() {
        val user = AppApi.AuthGetUserInfoApi.AuthUserInfoBean(7, "13800000000", false, "u7", "", "2030-01-01", 12f)
        DataViewModel(app).apply {
            setToken("tok-7")
            setUserInfo(user)
        }
        assertEquals("tok-7", EasyConfig.getInstance().headers["token"])

        // A second instance shows that token and user are read back from storage, not kept by the
        // first object.
        val again = DataViewModel(app)
        assertTrue(again.isLogin())
        assertEquals("tok-7", again.token.value)
        assertEquals(user, again.userInfo.value)

        again.logout()
        assertFalse(again.isLogin())
        assertNull(again.userInfo.value)
        assertFalse(EasyConfig.getInstance().headers.containsKey("token"))
        val fresh = DataViewModel(app)
        assertFalse(fresh.isLogin())
        assertNull(fresh.userInfo.value)
    }
}
