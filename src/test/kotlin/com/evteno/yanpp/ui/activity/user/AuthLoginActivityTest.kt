/*
 * Tests the login screen: sending an SMS code through the Backend server, logging in with the code
 * the server recorded, and the user data then kept in MMKV. It then checks each step where the
 * form stops before a login goes through. type fills both fields, and spans returns the clickable
 * parts of the protocol text in their order.
 */
package com.evteno.yanpp.ui.activity.user

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.evteno.yanpp.Backend
import com.evteno.yanpp.R
import com.evteno.yanpp.common.config.AppConfig
import com.evteno.yanpp.kv
import com.evteno.yanpp.ui.activity.main.BrowserActivity
import com.evteno.yanpp.ui.activity.main.HomeActivity
import com.evteno.yanpp.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AuthLoginActivityTest {

    @Before
    fun setUp() {
        Backend.use()
    }

    private fun AuthLoginActivity.type(mobile: String, code: String) {
        findViewById<EditText>(R.id.et_login_mobile).setText(mobile)
        findViewById<EditText>(R.id.et_login_captcha).setText(code)
    }

    private fun AuthLoginActivity.spans() = findViewById<TextView>(R.id.tv_auth_protocol).text.let {
        (it as Spanned).getSpans(0, it.length, ClickableSpan::class.java)
    }

    @Test
    fun theSmsCodeLogsInAndKeepsTheUser() {
        val login = Robolectric.buildActivity(AuthLoginActivity::class.java).setup().get()
        login.type("13800000041", "")
        login.findViewById<View>(R.id.cv_send_captcha).performClick()
        waitFor("the code sent") { ShadowToast.getTextOfLatestToast() == "短信已发送，请注意查收" }
        // Once the code is sent, the send button turns into a countdown from 60 s.
        assertEquals("60 s", login.findViewById<TextView>(R.id.cv_send_captcha).text.toString())

        login.type("13800000041", Backend.server.lastCode("13800000041")!!)
        // The first span ticks the consent box instead of opening a page, and the login needs that
        // box ticked.
        login.spans()[0].onClick(login.findViewById(R.id.tv_auth_protocol))
        assertTrue(login.findViewById<AppCompatCheckBox>(R.id.cb_auth_protocol).isChecked)
        login.findViewById<View>(R.id.btn_login).performClick()
        waitFor("logged in") { login.isFinishing }
        assertEquals("13800000041", kv.getString("MMKV_USER_MOBILE", ""))
        assertFalse(kv.getString("MMKV_USER_TOKEN", "").isNullOrEmpty())
        // The user info is kept as JSON text holding the mobile field.
        assertTrue(kv.getString("MMKV_USER_INFO", "")!!.contains("\"mobile\":\"13800000041\""))
        // the login screen was the only one: home opens behind it
        assertEquals(HomeActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun theFormStopsAtEachCheck() {
        val login = Robolectric.buildActivity(AuthLoginActivity::class.java).setup().get()
        val mobile = login.findViewById<EditText>(R.id.et_login_mobile)
        // A seven-digit number stops before any request: a toast, an animation on the field, and
        // no code recorded on the server.
        login.type("1380000", "")
        login.findViewById<View>(R.id.cv_send_captcha).performClick()
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast())
        assertNotNull(mobile.animation)
        assertNull(Backend.server.lastCode("1380000"))

        // A two-digit code counts as missing, while a four-digit one passes on to the consent
        // check.
        login.type("13800000042", "12")
        login.findViewById<View>(R.id.btn_login).performClick()
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())
        login.type("13800000042", "1234")
        login.findViewById<View>(R.id.btn_login).performClick()
        assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast())
        login.findViewById<AppCompatCheckBox>(R.id.cb_auth_protocol).isChecked = true
        login.findViewById<View>(R.id.btn_login).performClick()
        // Once consent is given the request goes out, the server refuses the made-up code, and the
        // screen stays open.
        waitFor("the stand-in's answer") { ShadowToast.getTextOfLatestToast() == "验证码不正确" }
        assertFalse(login.isFinishing)

        // The third span opens BrowserActivity on AppConfig's privacy URL.
        login.spans()[2].onClick(mobile)
        val browser = shadowOf(login).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, browser.component!!.className)
        assertEquals(AppConfig.getPrivacyUrl(), browser.getStringExtra("url"))
    }
}
