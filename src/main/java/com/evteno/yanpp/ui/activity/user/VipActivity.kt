/*
 * Runs the membership and points purchase screen: it splits one downloaded plan list into two
 * tabs, lets the user pick a plan and a payment channel, and places an order for that plan.
 * initView wires every click, and initData then requests the plan list and applies the starting
 * tab. mCurrentTabType, mCurrentPosition and mCurrentPayType are the selection state; the tab
 * switch, the row clicks, the pay button and the adapter's binding all read or write them. Alipay
 * runs on a worker thread and returns its result through mHandler on the main thread, while WeChat
 * Pay is started directly from the order data.
 */
package com.evteno.yanpp.ui.activity.user

import android.annotation.SuppressLint
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.evteno.yanpp.R
import com.evteno.yanpp.common.config.AppConfig
import com.evteno.yanpp.core.base.AppActivity
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.ui.dialog.MessageDialog
import com.evteno.yanpp.utils.CommonUtil
import com.alipay.sdk.app.PayTask
import com.bytedance.ads.convert.event.ConvertReportHelper
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.card.MaterialCardView
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.hjq.http.EasyHttp
import com.hjq.shape.view.ShapeButton
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter
import me.jingbin.library.decoration.SpacesItemDecoration

class VipActivity : AppActivity(), OnTitleBarListener {

    private val mVipBgView: SimpleDraweeView by lazy { findViewById(R.id.iv_vip_activity_bg) }
    private val mTvProtocolView: TextView by lazy { findViewById(R.id.tv_protocol) }
    private val mBtnTabMember: ShapeButton by lazy { findViewById(R.id.btn_tab_member) }
    private val mBtnTabPoints: ShapeButton by lazy { findViewById(R.id.btn_tab_points) }
    private val mLyWechatPayView: LinearLayout by lazy { findViewById(R.id.ly_wechat_pay) }
    private val mIvWechatPaySelectedView: ImageView by lazy { findViewById(R.id.iv_wechat_pay_selected) }
    private val mLyAliPayView: LinearLayout by lazy { findViewById(R.id.ly_ali_pay) }
    private val mIvAliPaySelectedView: ImageView by lazy { findViewById(R.id.iv_ali_pay_selected) }
    private val mRvVipTypeView: ByRecyclerView by lazy { findViewById(R.id.rv_vip_type) }
    private val mBtnPayView: ShapeButton by lazy { findViewById(R.id.btn_pay) }

    /**
     * Created in initView, so every use of it, including switchTab and the pay result handler,
     * must come after initView.
     */
    private lateinit var mRvVipTypeAdapter: VipTypeBaseAdapter

    /**
     * Its value string is sent as the order's pay type, and the list row shows the check icon
     * matching it.
     */
    internal var mCurrentPayType = PayType.WECHAT_PAY
    internal var mCurrentTabType = TabType.MEMBER
    /**
     * Index into the filtered list the adapter currently shows, not into mAllVipTypeList; -1 means
     * the shown tab has no plans.
     */
    private var mCurrentPosition = 0

    /**
     * Holds plans of both kinds; switchTab filters it by type (0 for members, 5 for points) each
     * time it runs.
     */
    internal var mAllVipTypeList: MutableList<AppApi.VipTypeListApi.VipTypeBean> = ArrayList()



    override fun getLayoutId(): Int {
        return R.layout.activity_vip
    }

    override fun initView() {
        titleBar?.rightTitle = "权益说明"
        titleBar?.setOnTitleBarListener(this)

        // 获取传入的初始标签类型
        val tabType = intent.getStringExtra("tab_type") ?: "member"
        // Only the exact extra "points" opens the points tab; a missing extra or any other value
        // falls back to MEMBER.
        mCurrentTabType = if (tabType == "points") {
            TabType.POINTS
        } else {
            TabType.MEMBER
        }

        mVipBgView.controller = Fresco.newDraweeControllerBuilder()
            .setUri(Uri.parse("res:///${R.drawable.vip_activity_bg}"))
            .setAutoPlayAnimations(true)
            .setOldController(mVipBgView.controller)
            .build()

        // The ClickableSpans below only get clicks with LinkMovementMethod set, and the
        // transparent highlight hides the tap flash.
        mTvProtocolView.movementMethod = LinkMovementMethod.getInstance()
        mTvProtocolView.highlightColor = ContextCompat.getColor(this, R.color.transparent)
        val mSpannableStringBuilder = SpannableStringBuilder("开通会员，即视为您同意会员《用户许可协议》和《隐私政策》 ")
        // Counting characters, index 13 is the first 《 and index 20 is the matching 》, so the
        // exclusive end 21 covers the whole bracketed licence title.
        mSpannableStringBuilder.setSpan(
            AuthLoginActivity.TextServiceClick(
                ContextCompat.getColor(context, R.color.common_molian_primary_color),
                context,
                AppConfig.getServiceUrl()
            ), 13, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Indices 22 to 27 cover the second bracketed title, privacy policy, and the exclusive end
        // 28 leaves out the trailing space.
        mSpannableStringBuilder.setSpan(
            AuthLoginActivity.TextPrivacyClick(
                ContextCompat.getColor(context, R.color.common_molian_primary_color),
                context,
                AppConfig.getPrivacyUrl()
            ), 22, 28, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        mTvProtocolView.setText(mSpannableStringBuilder)

        mRvVipTypeAdapter = VipTypeBaseAdapter()
        // Adds transparent spacing between the stacked plan cards.
        val spaceDecoration = SpacesItemDecoration(mRvVipTypeView.context, 1)
        spaceDecoration.setParam(R.color.transparent, 24)
        mRvVipTypeView.addItemDecoration(spaceDecoration)
        val linearLayoutManager = LinearLayoutManager(mRvVipTypeView.context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mRvVipTypeView.layoutManager = linearLayoutManager
        mRvVipTypeView.adapter = mRvVipTypeAdapter
        // Tapping a row only moves the selection; the full rebind redraws every card's stroke and,
        // through bindView, sets the pay button text.
        mRvVipTypeView.setOnItemClickListener { _, position ->
            mCurrentPosition = position
            mRvVipTypeAdapter.notifyDataSetChanged()
        }
        // INVISIBLE rather than GONE keeps both rows the same size while only one check icon
        // shows.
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

        // 标签切换点击事件
        mBtnTabMember.setOnClickListener {
            switchTab(TabType.MEMBER)
        }

        mBtnTabPoints.setOnClickListener {
            switchTab(TabType.POINTS)
        }

        // 支付
        mBtnPayView.setOnClickListener {
            // A null bean stops here, before any order request is sent.
            val bean = mRvVipTypeAdapter.getItemData(mCurrentPosition)
            if (bean == null) {
                toast("请先选择套餐")
                return@setOnClickListener
            }
            // Both the device id and the Android id fields carry the same getAndroidId value; the
            // response is handled by VipActivityOrderCallback, which gets the selected bean.
            EasyHttp.post(this)
                .api(
                    AppApi.VipOrderApi()
                        .setId(bean.id)
                        .setPayType(mCurrentPayType.value)
                        .setDeviceId(CommonUtil.getAndroidId(this))
                        .setAndroidId(CommonUtil.getAndroidId(this))
                        .setPlatform("android")
                )
                .request(VipActivityOrderCallback(this, bean))
        }
    }

    /**
     * The plan request is asynchronous, so switchTab filters whatever mAllVipTypeList holds at
     * this moment; plans only appear once the list is filled and switchTab runs again.
     */
    override fun initData() {
        onGetVipTypeList()
        switchTab(mCurrentTabType)
    }

    /**
     * Resets the selection to the first plan of the new tab, or to -1 when that tab is empty,
     * before handing over the filtered copy.
     */
    internal fun switchTab(tabType: TabType) {
        mCurrentTabType = tabType
        when (tabType) {
            TabType.MEMBER -> {
                // 激活会员按钮（实心填充）
                setTabButtonSelected(mBtnTabMember, true)
                // 未激活积分按钮（空心边框）
                setTabButtonSelected(mBtnTabPoints, false)
                
                // 切换到会员套餐列表（type = 0）
                val filteredList = mAllVipTypeList.filter { it.type == 0 }
                // With -1, bindView's mCurrentPosition >= 0 check keeps every card unselected.
                mCurrentPosition = if (filteredList.isNotEmpty()) 0 else -1
                mRvVipTypeAdapter.setNewData(filteredList)
                if (filteredList.isNotEmpty()) {
                    mRvVipTypeAdapter.notifyDataSetChanged()
                }
            }
            TabType.POINTS -> {
                // 激活积分按钮（实心填充）
                setTabButtonSelected(mBtnTabPoints, true)
                // 未激活会员按钮（空心边框）
                setTabButtonSelected(mBtnTabMember, false)
                
                // 切换到积分套餐列表（type = 5）
                val filteredList = mAllVipTypeList.filter { it.type == 5 }
                mCurrentPosition = if (filteredList.isNotEmpty()) 0 else -1
                mRvVipTypeAdapter.setNewData(filteredList)
                if (filteredList.isNotEmpty()) {
                    mRvVipTypeAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * 设置标签按钮的选中状态
     * @param button 按钮
     * @param isSelected 是否选中（true：实心填充，false：空心边框）
     */
    private fun setTabButtonSelected(button: ShapeButton, isSelected: Boolean) {
        // Each call builds a new GradientDrawable, so the two buttons never share one background
        // object.
        if (isSelected) {
            // 激活状态：实心填充，白色文字
            button.setTextColor(ContextCompat.getColor(this, android.R.color.white))
            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // Both states use the same dp_20 corner radius, so switching tabs changes only the
                // fill, border and text color.
                cornerRadius = button.resources.getDimensionPixelSize(R.dimen.dp_20).toFloat()
                colors = intArrayOf(
                        ContextCompat.getColor(this@VipActivity, R.color.common_color_index_tabs_start),
                        ContextCompat.getColor(this@VipActivity, R.color.common_color_index_tabs_end)
                )
                orientation = GradientDrawable.Orientation.LEFT_RIGHT
            }
            button.background=drawable
        } else {
            // 未激活状态：空心边框，白色文字
            button.setTextColor(ContextCompat.getColor(this, R.color.common_color_fff))
            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = button.resources.getDimensionPixelSize(R.dimen.dp_20).toFloat()
                setColor(ContextCompat.getColor(this@VipActivity, R.color.transparent))
                // Unselected look: transparent fill and a dp_1 border, drawn in the same color as
                // the text.
                setStroke(button.resources.getDimensionPixelSize(R.dimen.dp_1), ContextCompat.getColor(this@VipActivity, R.color.common_color_fff))
            }
            button.background = drawable
        }
    }

    /**
     * 创建状态栏配置
     */
    override fun createStatusBarConfig(): ImmersionBar {
        // White navigation bar; statusBarDarkFont(false) keeps light status bar icons over the
        // dark background.
        return super.createStatusBarConfig() // 指定导航栏背景颜色
            .navigationBarColor(R.color.white)
            .statusBarDarkFont(false)
    }

    override fun onRightClick(titleBar: TitleBar) {
        showBenefitsDialog()
    }

    /**
     * Opened from the title bar's right text; it only shows fixed text and changes no state.
     */
    private fun showBenefitsDialog() {
        MessageDialog.Builder(this)
            .setTitle("权益说明")
            .setMessage(
                "1. 会员可以使用所有功能吗？\n" +
                "会员可以使用导航栏首页以及导航栏漫画脸的所有功能，其他则需要消耗积分制作\n\n" +
                "2. 积分怎么获取？\n" +
                "购买会员会赠送相应积分，同时也可以单独充值积分\n\n" +
                "3. 积分有什么用处？\n" +
                "积分可以在制作不同规格视频时抵扣"
            )
            .setConfirm("我知道了")
            .setCancel(null)
            .show()
    }

    /**
     * value is the string sent as the order's pay type.
     */
    enum class PayType (val value: String) {
        WECHAT_PAY("wechat"),  // 微信支付
        ALI_PAY("alipay"), // 支付宝支付
    }

    /**
     * 标签类型
     */
    enum class TabType {
        MEMBER,  // 激活会员
        POINTS   // 激活积分
    }

    /**
     * 会员规格列表
     */
    inner class VipTypeBaseAdapter : BaseRecyclerAdapter<AppApi.VipTypeListApi.VipTypeBean>(R.layout.item_vip_type)  {

        /**
         * Besides drawing the row, the selected row rewrites the shared pay button text, so the
         * button shows the selected plan only after that row binds.
         */
        override fun bindView(holder: BaseByViewHolder<AppApi.VipTypeListApi.VipTypeBean>, bean: AppApi.VipTypeListApi.VipTypeBean?, position: Int) {
            val cardVipType = holder.getView<MaterialCardView>(R.id.card_vip_type)
            val tvVipName = holder.getView<TextView>(R.id.tv_vip_name)
            val tvVipCurrency = holder.getView<TextView>(R.id.tv_vip_currency)
            val tvVipPrice = holder.getView<TextView>(R.id.tv_vip_price)
            val tvVipDeadline = holder.getView<TextView>(R.id.tv_vip_deadline)

            // A null bean leaves the recycled views showing whatever they held before.
            if (bean != null) {
                tvVipName.text = bean.title
                tvVipCurrency.text = "￥"
                tvVipPrice.text = bean.ad_price
                tvVipDeadline.text = "/${bean.pricetext}"

                // 设置选中状态
                if (position == mCurrentPosition && mCurrentPosition >= 0) {
                    // For example a type 5 plan with ad_price "30" and pricetext "month" makes the
                    // button read 立即购买（￥30/month）, while any other type gets the 立即开通 wording.
                    cardVipType.strokeColor = ContextCompat.getColor(this@VipActivity, R.color.common_color_vip_stroke_selected)
                    // 更新按钮文字，显示当前选中项的价格
                    if (bean.type == 5) {
                        // 积分套餐
                        mBtnPayView.text = "立即购买（￥${bean.ad_price}/${bean.pricetext}）"
                    } else {
                        // 会员套餐
                        mBtnPayView.text = "立即开通（￥${bean.ad_price}/${bean.pricetext}）"
                    }
                } else {
                    // 未选中状态的颜色
                    cardVipType.strokeColor = ContextCompat.getColor(this@VipActivity, R.color.common_color_fff)
                }
            }
        }

    }

    /*
     * 获取会员规格列表
     */
    private fun onGetVipTypeList() {
        EasyHttp.post(this)
            .api(AppApi.VipTypeListApi())
            .request(VipActivityVipTypeListCallback(this))
    }

    /**
     * 支付宝 / 微信 ↓↓
     */
    class PayResult(rawResult: Map<String, String>) {
        /**
         * Each field stays null when the SDK map lacks that key.
         */
        var resultStatus: String?= null
        var result: String? = null
        var memo: String? = null

        /**
         * Only the three known keys are copied; all other keys in the map are ignored.
         */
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

        /**
         * Text form of the three fields, for logging.
         */
        override fun toString(): String {
            return "resultStatus={$resultStatus};memo={$memo};result={$result}"
        }
    }
    /**
     * Tags the Alipay result message so handleMessage can tell it apart; other what values fall
     * through to the empty branch.
     */
    private val SDK_PAY_FLAG = 1
    /**
     * Bound to the main looper so the toasts and adapter reads below run on the UI thread even
     * though the payment runs on a worker thread.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler(
        Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    @Suppress("UNCHECKED_CAST")
                    val map = msg.obj as Map<String, String>
                    val payResult = PayResult(map)
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toast("付款成功")
                        // 获取当前选中的会员类型来上报充值金额
                        val selectedVip = mRvVipTypeAdapter.getItemData(mCurrentPosition)
                        if (selectedVip != null) {
                            // ad_price is parsed as a whole number, so "30" reports 30 while
                            // "19.9" or a null price reports 0.
                            val amount = selectedVip.ad_price?.toIntOrNull() ?: 0
                            // 判断商品类型：type为5表示积分充值，否则为会员购买
                            val eventType = if (selectedVip.type == 5) "points" else "vip"
                            // Reads the plan selected when the result arrives, and always reports
                            // the channel as alipay.
                            ConvertReportHelper.onEventPurchase(eventType, selectedVip.title ?: "", selectedVip.id.toString(), 1,"alipay","¥",true,amount)

                        }
                    } else {
                        // 6001 gets the not-completed message; every other non-9000 status gets
                        // the generic failure message.
                        if (TextUtils.equals(resultStatus, "6001")) {
                            toast("您未完成付款")
                        } else {
                            toast("付款失败")
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * 调起支付宝支付
     */
    internal fun toAliPay(orderInfo: String) {
        // 在子线程中调用支付，结果通过 mHandler 回到主线程
        val payRunnable = Runnable {
            val alipay = PayTask(this)
            // payV2 blocks until the Alipay flow finishes, which is why this runs on its own
            // thread rather than the UI thread.
            val result: Map<String, String> = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        // A new thread is started for each payment attempt; its result reaches the UI only through
        // mHandler.
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * 调起微信支付
     */
    internal fun toWechatPay(orderBean: AppApi.VipOrderApi.VipOrderBean) {
        // Created without an app id, so registerApp below is called before each request.
        val api = WXAPIFactory.createWXAPI(this, null)
        if (api.isWXAppInstalled()) {
            // 将该app注册到微信
            val WX_APP_ID = "YOUR_WECHAT_APP_ID"
            api.registerApp(WX_APP_ID)
            // Every PayReq field except packageValue and extData comes from the order response, so
            // the request carries the fields issued for this order.
            val payReq = PayReq()
            payReq.appId = orderBean.appid
            payReq.partnerId = orderBean.partnerid
            payReq.prepayId = orderBean.prepayid
            payReq.nonceStr = orderBean.noncestr
            payReq.timeStamp = orderBean.timestamp
            // A fixed package value; only the other fields change between orders.
            payReq.packageValue = "Sign=WXPay"
            payReq.sign = orderBean.sign
            payReq.extData = "app data"
            api.sendReq(payReq)
        } else {
            toast("您尚未安装微信客户端")
        }
    }
}
