/*
 * Drives VipActivity under Robolectric through picking a package, switching tabs, choosing a pay
 * channel and the toast each pay outcome ends with. The vip helper builds the screen with an
 * optional tab_type extra and waits until the first package row is bound. The card, payText and
 * pay extensions then read or act on that same activity. setUp resets the PayTask test status, so
 * each test starts from one value, and theOutcomesOfPaying changes it before each later Alipay
 * attempt.
 */
package com.evteno.yanpp.ui.activity.user

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alipay.sdk.app.PayTask
import com.evteno.yanpp.Backend
import com.evteno.yanpp.R
import com.evteno.yanpp.login
import com.evteno.yanpp.ui.activity.main.BrowserActivity
import com.evteno.yanpp.waitFor
import com.google.android.material.card.MaterialCardView
import com.hjq.bar.TitleBar
import me.jingbin.library.ByRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VipActivityTest {

    @Before
    fun setUp() {
        Backend.use()
        // The Alipay branch of the screen gets back this status; a test that pays with Alipay
        // keeps it unless it sets another.
        PayTask.setResultStatusForTest("6001")
    }

    private fun vip(tab: String? = null): VipActivity {
        // With tab null the extra holds null, and the screen opens on the tab whose first package
        // costs 18 a month, as the tests show.
        val vip = Robolectric.buildActivity(VipActivity::class.java, Intent().putExtra("tab_type", tab)).setup().get()
        waitFor("the pay list") { vip.packages().findViewHolderForAdapterPosition(0) != null }
        return vip
    }

    private fun VipActivity.packages() = findViewById<ByRecyclerView>(R.id.rv_vip_type)

    private fun VipActivity.card(position: Int): MaterialCardView {
        // Scrolling comes first because RecyclerView binds holders only near the visible range; an
        // unbound position has no holder and the !! below would throw.
        packages().scrollToPosition(position)
        waitFor("package $position") { packages().findViewHolderForAdapterPosition(position) != null }
        return packages().findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.card_vip_type)
    }

    private fun VipActivity.payText() = findViewById<TextView>(R.id.btn_pay).text.toString()

    private fun VipActivity.pay(expected: String) {
        findViewById<View>(R.id.btn_pay).performClick()
        // Paying finishes asynchronously, so the latest toast is polled until it matches instead
        // of being read once.
        waitFor(expected) { ShadowToast.getTextOfLatestToast() == expected }
    }

    @Test
    fun aPackageIsChosenAndPaidWithAlipayWhichEndsUnpaid() {
        login("13800000091")
        val vip = vip()
        val selected = ContextCompat.getColor(vip, R.color.common_color_vip_stroke_selected)
        // On open the first package is already chosen: its price is in the pay button and its card
        // carries the selected stroke color.
        assertEquals("立即开通（￥18/月）", vip.payText())
        assertEquals(selected, vip.card(0).strokeColor)
        vip.card(1).performClick()
        // The button text changes only after the click is handled, hence the wait before the
        // second card's stroke is checked.
        waitFor("the second package chosen") { vip.payText() == "立即开通（￥48/季）" }
        assertEquals(selected, vip.card(1).strokeColor)

        // Choosing Alipay shows its check mark and hides the WeChat one with INVISIBLE rather than
        // GONE.
        vip.findViewById<View>(R.id.ly_ali_pay).performClick()
        assertEquals(View.VISIBLE, vip.findViewById<View>(R.id.iv_ali_pay_selected).visibility)
        assertEquals(View.INVISIBLE, vip.findViewById<View>(R.id.iv_wechat_pay_selected).visibility)
        vip.pay("您未完成付款")

        vip.findViewById<TitleBar>(R.id.title_bar).rightView.performClick()
        assertEquals("权益说明", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message_title).text)
        val protocol = vip.findViewById<TextView>(R.id.tv_protocol).text as Spanned
        // The protocol link is a ClickableSpan inside the text, so its onClick is called directly;
        // it must start BrowserActivity.
        protocol.getSpans(0, protocol.length, ClickableSpan::class.java)[0].onClick(vip.findViewById(R.id.tv_protocol))
        assertEquals(BrowserActivity::class.java.name, shadowOf(vip).nextStartedActivity.component!!.className)
    }

    @Test
    fun eachTabListsItsOwnPackages() {
        val vip = vip("points")
        assertEquals(2, vip.packages().adapter!!.itemCount)
        assertEquals("立即购买（￥10/100积分）", vip.payText())
        vip.findViewById<View>(R.id.btn_tab_member).performClick()
        assertEquals(3, vip.packages().adapter!!.itemCount)
        waitFor("the first member package chosen") { vip.payText() == "立即开通（￥18/月）" }
    }

    @Test
    fun theOutcomesOfPaying() {
        val loggedOut = vip()
        // Without a login, the pay attempt ends with the failure toast.
        loggedOut.pay("支付失败")

        login("13800000092")
        val vip = vip()
        // No Alipay choice is made, so WeChat is the channel used, and no WeChat client is
        // installed under Robolectric.
        vip.pay("您尚未安装微信客户端")
        vip.findViewById<View>(R.id.ly_ali_pay).performClick()
        // Each status set before a pay leads to its own toast, so one screen walks through failure
        // and then success.
        PayTask.setResultStatusForTest("4000")
        vip.pay("付款失败")
        PayTask.setResultStatusForTest("9000")
        vip.pay("付款成功")
    }
}
