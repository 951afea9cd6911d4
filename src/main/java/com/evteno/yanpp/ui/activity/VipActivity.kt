/*
 * Shows the VIP purchase screen: it loads plan types into a horizontal list, lets the user pick a
 * plan and a payment channel, then requests an order from the server and hands it to the Alipay or
 * WeChat SDK. Selection state lives in mCurrentPosition and mCurrentPayType; the list click and
 * the two channel rows update them, and the pay button reads both when it builds the order
 * request. Alipay runs on a worker thread and reports back through mHandler, while WeChat is
 * launched directly with the returned order fields.
 */
package com.evteno.yanpp.ui.activity

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.evteno.yanpp.R
import com.evteno.yanpp.core.base.AppActivity
import com.evteno.yanpp.network.api.AppApi.VipOrderApi
import com.evteno.yanpp.network.api.AppApi.VipOrderApi.VipOrderBean
import com.evteno.yanpp.network.api.AppApi.VipTypeListApi
import com.evteno.yanpp.network.model.HttpData
import com.evteno.yanpp.common.config.AppConfig
import com.alipay.sdk.app.PayTask
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.google.android.material.card.MaterialCardView
import com.gyf.immersionbar.ImmersionBar
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.hjq.shape.view.ShapeButton
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter
import me.jingbin.library.decoration.SpacesItemDecoration

class VipActivity : AppActivity() {

    // vip 类型界面
    private val mVipBgView: SimpleDraweeView by lazy { findViewById<SimpleDraweeView>(R.id.iv_vip_activity_bg)!! }
    private val mTvProtocolView: TextView by lazy { findViewById<TextView>(R.id.tv_protocol)!! }
    private val mLyWechatPayView: LinearLayout by lazy { findViewById<LinearLayout>(R.id.ly_wechat_pay)!! }
    private val mIvWechatPaySelectedView: ImageView by lazy { findViewById<ImageView>(R.id.iv_wechat_pay_selected)!! }
    private val mLyAliPayView: LinearLayout by lazy { findViewById<LinearLayout>(R.id.ly_ali_pay)!! }
    private val mIvAliPaySelectedView: ImageView by lazy { findViewById<ImageView>(R.id.iv_ali_pay_selected)!! }
    private val mRvVipTypeView: ByRecyclerView by lazy { findViewById<ByRecyclerView>(R.id.rv_vip_type)!! }
    private val mBtnPayView: ShapeButton by lazy { findViewById<ShapeButton>(R.id.btn_pay)!! }

    /**
     * Inner adapter reached from initView and the pay handler; mCurrentPosition decides which row
     * is drawn as selected.
     */
    internal lateinit var mRvVipTypeAdapter: VipTypeBaseAdapter
    /**
     * Starts at 0, so the first plan counts as selected until the user taps another, and that
     * row's bind also sets the pay button text.
     */
    private var mCurrentPosition = 0

    enum class PayType(val value: String) {
        WECHAT_PAY("wechat"),
        ALI_PAY("alipay")
    }

    /**
     * Default channel when neither row is tapped; its value string is sent as the order's pay
     * type.
     */
    private var mCurrentPayType: PayType = PayType.WECHAT_PAY

    override fun getLayoutId(): Int {
        return R.layout.activity_vip
    }

    override fun initView() {
        val uri = Uri.parse("res:///${R.drawable.vip_activity_bg}")
        val controller = Fresco.newDraweeControllerBuilder().setUri(uri)
            .setAutoPlayAnimations(true)
            .setOldController(mVipBgView.controller).build()
        mVipBgView.controller = controller

        // 设置用户协议
        mTvProtocolView.movementMethod = LinkMovementMethod.getInstance()
        // Transparent highlight hides the tap flash that LinkMovementMethod otherwise paints over
        // clicked spans.
        mTvProtocolView.highlightColor = ContextCompat.getColor(this, R.color.transparent)
        val style = SpannableStringBuilder()
        style.append("开通会员，即视为您同意会员《用户许可协议》和《隐私政策》 ")
        // The offsets are character indexes into the text above: 《 sits at 13 and 》 at 20, so
        // 13..21 covers 《用户许可协议》, and 22..28 covers 《隐私政策》; editing the sentence means recomputing
        // both ranges.
        style.setSpan(
            AuthLoginActivity.TextServiceClick(
                ContextCompat.getColor(getContext(), R.color.common_molian_primary_color),
                getContext(), AppConfig.getServiceUrl()
            ),
            13,
            21,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        style.setSpan(
            AuthLoginActivity.TextPrivacyClick(
                ContextCompat.getColor(getContext(), R.color.common_molian_primary_color),
                getContext(), AppConfig.getPrivacyUrl()
            ),
            22,
            28,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        mTvProtocolView.setText(style)

        // 会员类型列表界面
        mRvVipTypeAdapter = VipTypeBaseAdapter()

        mRvVipTypeView.run {
            addItemDecoration(
                SpacesItemDecoration(context, 0).apply {
                    // Transparent spacing of 24 between cards.
                    setParam(R.color.transparent, 24)
                }
            )

            layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }

            adapter = mRvVipTypeAdapter
            // Only the index is stored; the full rebind then moves the stroke highlight and
            // rewrites the pay button text through bindView.
            setOnItemClickListener { view, position ->
                mCurrentPosition = position
                mRvVipTypeAdapter.notifyDataSetChanged()
            }
        }

        // The two channel rows are mutually exclusive: each sets the type and shows only its own
        // check mark.
        mLyWechatPayView.setOnClickListener {
            mCurrentPayType = PayType.WECHAT_PAY
            mIvWechatPaySelectedView.visibility = View.VISIBLE
            mIvAliPaySelectedView.visibility = View.INVISIBLE
        }

        mLyAliPayView.setOnClickListener {
            mCurrentPayType = PayType.ALI_PAY
            mIvWechatPaySelectedView.visibility = View.INVISIBLE
            mIvAliPaySelectedView.visibility = View.VISIBLE
        }

        mBtnPayView.setOnClickListener {
            EasyHttp.post(this)
                .api(
                    VipOrderApi()
                        .setId(mRvVipTypeAdapter.getItemData(mCurrentPosition).id)
                        .setPayType(mCurrentPayType.value)
                        .setDeviceId(DeviceIdentifier.getOAID(this))
                )
                .request(object : HttpCallback<HttpData<VipOrderBean>>(this) {
                    override fun onSucceed(result: HttpData<VipOrderBean>) {
                        // A response can reach onSucceed yet still report failure, so the business
                        // flag is checked before the data is used.
                        if (result.isRequestSucceed()) {
                            val bean = result.data!!
                            // The channel is read when the response arrives, not when the button
                            // was pressed, so switching rows during the request changes which SDK
                            // gets the order.
                            if (mCurrentPayType == PayType.ALI_PAY) {
                                toAliPay(bean.pay_str)
                            } else {
                                toWechatPay(bean)
                            }
                        } else {
                            toast("支付失败")
                        }
                    }

                    override fun onFail(e: Exception?) {
                        toast("获取 vip 列表失败")
                    }
                })
        }
    }

    override fun initData() {
        onGetVipTypeList()
    }

    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // The Alipay result map is parsed; status 9000 and 6001 get their own toasts,
                    // and a missing status is null, which matches neither and falls to the failure
                    // toast.
                    val payResult: PayResult = PayResult(msg.obj as Map<String, String>)
                    val resultStatus = payResult.resultStatus
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toast("付款成功")
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        toast("您未完成付款")
                    } else {
                        toast("付款失败")
                    }
                }
            }
        }
    }

    /**
     * Message tag shared by toAliPay and mHandler; it is only read when messages are sent and
     * handled, so declaring it after mHandler causes no problem.
     */
    private val SDK_PAY_FLAG = 1

    private fun toAliPay(orderInfo: String) {
        // 在线程中开启支付
        val runnable = Runnable {
            val alipay = PayTask(this@VipActivity)
            // payV2 blocks until the user finishes in the Alipay flow, which is why it runs on a
            // separate thread; the second argument asks the SDK to show its loading UI.
            val result: Map<String, String> = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            // The result cannot be shown from this worker thread, so it is posted to mHandler for
            // the main thread.
            mHandler.sendMessage(msg)
        }

        val payThread = Thread(runnable)
        payThread.start()
    }

    private fun toWechatPay(orderBean: VipOrderApi.VipOrderBean) {
        val msgApi: IWXAPI = WXAPIFactory.createWXAPI(this, null)
        // Without the WeChat app installed no request is sent and only a toast appears.
        val isPaySupported = msgApi.isWXAppInstalled
        if (isPaySupported) {
            msgApi.registerApp("YOUR_WECHAT_APP_ID")
            // Every signed field comes from the server order; packageValue is the fixed value the
            // WeChat pay API expects for app payments.
            var req = PayReq()
            req.appId = orderBean.appid
            req.partnerId = orderBean.partnerid
            req.prepayId = orderBean.prepayid
            req.nonceStr = orderBean.noncestr
            req.timeStamp = orderBean.timestamp
            req.packageValue = "Sign=WXPay"
            req.sign = orderBean.sign
            req.extData = "app data" // optional
            msgApi.sendReq(req)
        } else {
            toast("您尚未安装微信客户端")
        }
    }

    private fun onGetVipTypeList() {
        // Handling of the plan list response lives in that callback, which is given this activity.
        EasyHttp.post(this).api(VipTypeListApi()).request(VipActivityVipTypeListCallback(this))
    }

    /**
     * Declared inner so binding can read mCurrentPosition and write the activity's pay button.
     */
    inner class VipTypeBaseAdapter :
        BaseRecyclerAdapter<VipTypeListApi.VipTypeBean>(R.layout.item_vip_type) {
        override fun bindView(
            holder: BaseByViewHolder<VipTypeListApi.VipTypeBean>,
            data: VipTypeListApi.VipTypeBean?,
            position: Int
        ) {
            val vipTypeCardView: MaterialCardView = holder.getView(R.id.card_vip_type)
            val tvVipName: TextView = holder.getView(R.id.tv_vip_name)
            val tvVipCurrency: TextView = holder.getView(R.id.tv_vip_currency)
            val tvVipPrice: TextView = holder.getView(R.id.tv_vip_price)
            val tvVipDeadline: TextView = holder.getView(R.id.tv_vip_deadline)
            // A null item is skipped, leaving whatever a recycled view last showed.
            if (data != null) {
                tvVipName.text = data.title
                tvVipCurrency.text = "￥"
                tvVipPrice.text = data.ad_price
                tvVipDeadline.text = "/" + data.pricetext
                // Only the selected row gets the VIP stroke, and binding it also rewrites the pay
                // button to show that plan's price and period.
                if (position == mCurrentPosition) {
                    vipTypeCardView.strokeColor = ContextCompat.getColor(this@VipActivity, R.color.common_color_vip_stroke_selected)
                    mBtnPayView.text = "立即开通（￥" + data.ad_price + "/" + data.pricetext + "）"
                } else {
                    vipTypeCardView.strokeColor = ContextCompat.getColor(this@VipActivity, R.color.common_color_fff)
                }
            }
        }
    }

    /**
     * Copies only the resultStatus, result and memo keys from the Alipay map; other keys are
     * ignored and absent ones stay null.
     */
    class PayResult(rawResult: Map<String, String>) {
        var resultStatus: String? = null
        var result: String? = null
        var memo: String? = null

        override fun toString(): String {
            val sb = StringBuilder()
            sb.append("resultStatus={").append(resultStatus).append("};memo={").append(memo)
                .append("};result={").append(result).append("}")
            return sb.toString()
        }

        init {
            for (key in rawResult.keys) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult[key]
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult[key]
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult[key]
                }
            }
        }
    }

    /**
     * [获取状态栏配置]
     */
    override fun createStatusBarConfig(): ImmersionBar {
        // Keeps the base bar settings and adds a white navigation bar with light status bar icons.
        return super.createStatusBarConfig()
            .navigationBarColor(R.color.white)
            .statusBarDarkFont(false)
    }

}
