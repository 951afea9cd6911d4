/*
 * Runs the launch screen: it asks the server for an index config, saves a derived flag, and then
 * gates the rest of startup on privacy consent. Once the request ends, a consent flag stored in
 * MMKV decides the next step. If consent is missing, a non-cancelable dialog is shown first. After
 * consent, the privacy SDKs start, and then either a Pangle splash ad loads into the ad container
 * or HomeActivity opens directly. Every exit path (load or render failure, ad close, or returning
 * after leaving the screen) ends in a HomeActivity start and finish().
 */
package com.evteno.yanpp.ui.activity

import com.evteno.yanpp.ui.activity.main.HomeActivity
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.evteno.yanpp.R
import com.evteno.yanpp.core.base.AppActivity
import com.evteno.yanpp.core.base.AppApplication
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
import com.evteno.yanpp.common.config.AppConfig
import com.evteno.yanpp.utils.SplashCardManager
import com.evteno.yanpp.utils.SplashClickEyeManager
import com.evteno.yanpp.utils.TTAdManagerHolder
import com.evteno.yanpp.ui.widget.XQJustifyTextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.hjq.shape.view.ShapeButton
import com.hjq.widget.view.SlantedTextView
import com.tencent.mmkv.MMKV
import okhttp3.Call
import java.lang.ref.WeakReference
import java.util.Locale

@SuppressLint("CustomSplashScreen")
class SplashActivity : AppActivity() {

    companion object {
        private const val MMKV_IS_AGREE_PROTOCOL = "MMKV_IS_AGREE_PROTOCOL"
    }
    private val lottieView: LottieAnimationView by lazy {
        findViewById(R.id.lav_splash_lottie)
    }

    /**
     * Shows the build type in upper case, for example "DEBUG". It is visible only in debug builds;
     * otherwise it is INVISIBLE, so it still keeps its layout space.
     */
    private val debugView: SlantedTextView by lazy {
        findViewById(R.id.iv_splash_debug)
    }
    /** 穿山甲相关 */
    private var mSplashAd: CSJSplashAd? = null
    private var mIsHalfSize = false
    private var mTTAdNative: TTAdNative? = null
    private val mSplashADContainer: FrameLayout by lazy { findViewById(R.id.splash_ad_container) }
    /**
     * Set in onStop once consent is stored, and read in onResume. If the user leaves the screen,
     * for example to an ad's landing page, coming back goes straight to the home screen instead of
     * staying here.
     */
    private var mForceGoMain = false
    /**
     * Holds the consent flag across launches, plus the MMKV_IS_SHOW_MOLIAN flag written from the
     * config response.
     */
    private val kv: MMKV = MMKV.defaultMMKV()
    private val TAG = "SplashActivityTAG"
    private val mSplashContainer: FrameLayout by lazy { findViewById(R.id.splash_container) }
    /** 开屏广告加载超时时间，单位毫秒 */
    private val AD_TIME_OUT = 3000


    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {
        debugView.text = AppConfig.getBuildType().uppercase(Locale.getDefault())
        if (AppConfig.isDebug()) {
            debugView.visibility = View.VISIBLE
        } else {
            debugView.visibility = View.INVISIBLE
        }
    }

    override fun initData() {
        onGetIndexConfig()
    }


    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig()
            .hideBar(BarHide.FLAG_HIDE_BAR)
    }

    /**
     * Finishing before super.initActivity() skips the base setup entirely. This stops a launcher
     * tap from stacking a second splash on top of a task that already has activities.
     */
    override fun initActivity() {
        // 如果当前 Activity 不是任务栈中的根 Activity，并且它是通过点击桌面图标（ACTION_MAIN + CATEGORY_LAUNCHER）启动进来的
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null) {
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    // 如果是这样的话需要强制结束当前的 Activity
                    finish()
                    return
                }
            }
        }
        super.initActivity()
    }

    /**
     * 不调用父类的按返回键方法
     */
    override fun onBackPressed() {}

    /**
     * The check runs before super.onResume(). onToHomeActivity returns early when the activity is
     * already finishing, so a repeated resume does not start HomeActivity twice.
     */
    override fun onResume() {
        // 强制跳转到首页
        if (mForceGoMain) {
            onToHomeActivity()
        }
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        // Without stored consent the flag stays false, so the privacy dialog is still waiting when
        // the user comes back.
        if (kv.getBoolean(MMKV_IS_AGREE_PROTOCOL ,false)) {
            mForceGoMain = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Every finish, including the ones from the ad listener and the disagree button, plays the
     * right-slide transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.right_in_activity, R.anim.right_out_activity);
    }

    private fun initPrivacySdk() {
        AppApplication.initPrivacySdk()
    }

    /**
     * 检测隐私权限弹窗
     */
    private fun onCheckIsAgreePrivacy() {
        // 如果已经同意隐私政策
        if (kv.getBoolean(MMKV_IS_AGREE_PROTOCOL, false)) {
            initPrivacySdk()
            // The ad is skipped entirely when config disables ads. Only the consent path reached
            // from the dialog's agree button calls onShowSplashAd without this check.
            if (AppConfig.getIsShowAD()) {
                onShowSplashAd()
            } else {
                onToHomeActivity()
            }
        } else {
            // 弹出隐私政策对话框
            BaseDialog.Builder<BaseDialog.Builder<*>>(context)
                .setContentView(R.layout.dialog_privacy_policy)
                .setAnimStyle(AnimAction.ANIM_IOS)
                .setCancelable(false)
                .setOnCreateListener {
                    // 设置TextView的点击事件生效
                    val textView: XQJustifyTextView = it!!.findViewById(R.id.tv_privacy)
                    // LinkMovementMethod makes the clickable spans below respond to taps. The
                    // transparent highlight hides the tap background.
                    textView.movementMethod = LinkMovementMethod.getInstance()
                    textView.highlightColor = ContextCompat.getColor(context!!, R.color.transparent)
                    val text = SpannableStringBuilder("请你务必审慎阅读、充分理解《用户许可协议》和《隐私政策》各条款，包括但不限于：为了更好的向你提供服务，我们需要收集你的设备标识、操作日志等信息用于分析、优化应用性能。 ")
                    // The offsets are character indices into the string above. 13 to 21 covers
                    // 《用户许可协议》 (positions 13 through 20), and 22 to 28 covers 《隐私政策》 (positions 22
                    // through 27). Editing the text means recounting both ranges.
                    text.setSpan(
                        AuthLoginActivity.TextServiceClick(ContextCompat.getColor(context!!, R.color.common_molian_primary_color), context!!, AppConfig.getServiceUrl()), 13,
                        21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    text.setSpan(
                        AuthLoginActivity.TextPrivacyClick(ContextCompat.getColor(context!!, R.color.common_molian_primary_color), context!!, AppConfig.getPrivacyUrl()), 22,
                        28, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    textView.setText(text)
                }
                .setOnClickListener(R.id.tv_dis_agree, BaseDialog.OnClickListener<TextView> { dialog, _ ->
                    dialog?.let {
                        it.dismiss()
                    }
                    // Declining closes the app's only screen without storing anything, so the
                    // dialog appears again on the next launch.
                    finish()
                })
                .setOnClickListener(R.id.btn_agree, BaseDialog.OnClickListener<ShapeButton> { dialog, _ ->
                    kv.putBoolean(MMKV_IS_AGREE_PROTOCOL, true)
                    initPrivacySdk()
                    dialog?.let {
                        it.dismiss()
                    }
                    onShowSplashAd()
                })
                .show()
        }
    }

    /**
     * 获取 App 配置
     */
    private fun onGetIndexConfig() {
        // The request sends the device model and the OAID.
        EasyHttp.post(this)
            .api(AppApi.GetIndexConfigApi().setModel(DeviceUtils.getModel()).setDeviceId(DeviceIdentifier.getOAID(this)))
            .request(object : HttpCallback<HttpData<MutableList<AppApi.GetIndexConfigApi.IndexConfigApiBean>?>>(this) {
                override fun onSucceed(result: HttpData<MutableList<AppApi.GetIndexConfigApi.IndexConfigApiBean>?>) {
                    if (result.isRequestSucceed()) {
                        val configBean = result.data?.firstOrNull()
                        // MMKV_IS_SHOW_MOLIAN becomes true only when the first config entry's
                        // value, as an integer, is greater than the installed version code. For
                        // example, a value of "12" with version code 10 gives true, and 10 or
                        // lower gives false. A failed response or an empty list also stores false.
                        if (configBean != null && configBean.value.toInt() > AppUtils.getAppVersionCode()) {
                            kv.putBoolean("MMKV_IS_SHOW_MOLIAN", true)
                        } else {
                            kv.putBoolean("MMKV_IS_SHOW_MOLIAN", false)
                        }
                    } else {
                        kv.putBoolean("MMKV_IS_SHOW_MOLIAN", false)
                    }
                }

                // The consent check is chained from the request's end callback, not from
                // onSucceed. onFail is empty, so this is the only place startup continues from.
                override fun onEnd(call: Call) {
                    onCheckIsAgreePrivacy()
                }

                override fun onFail(e: Exception?) {

                }

            })
    }


    /**
     * 前往HomeActivity
     */
    private fun onToHomeActivity() {
        // Several ad callbacks can lead here, such as a render failure, a missing view, or a
        // forced resume. The isFinishing guard stops a second HomeActivity start.
        if (isFinishing) return
        HomeActivity.start(this)
        // The ad view is removed before finishing, so the container no longer holds it.
        mSplashADContainer.removeAllViews()
        finish()
    }

    /**
     * 显示开屏广告
     */
    private fun onShowSplashAd() {
        mTTAdNative = TTAdManagerHolder.getTTAdManager().createAdNative(context.applicationContext)
        if (mTTAdNative == null) {
            onToHomeActivity()
            return
        }
        val realWidth = ScreenUtils.getScreenWidth()
        val realHeight = ScreenUtils.getScreenHeight()
        val adSlot = AdSlot.Builder()
            .setCodeId(AppConfig.getAdSplashCode())
            .setExpressViewAcceptedSize(SizeUtils.px2dp(realWidth.toFloat()).toFloat(), SizeUtils.px2dp(realHeight.toFloat()).toFloat()) //期望的模板广告大小,单位dp
            .setImageAcceptedSize(realWidth, realHeight)
            .build()
        // Passing false means closing the ad takes the plain path to HomeActivity in
        // goToMainActivity.
        val listener = SplashAdListener(this, false)
        //加载开屏广告
        mTTAdNative?.loadSplashAd(adSlot, object: TTAdNative.CSJSplashAdListener {
            // Nothing happens on load success. Showing waits for onSplashRenderSuccess, and
            // failures of either step go to home. The 3000 ms timeout bounds the wait.
            override fun onSplashLoadSuccess(ad: CSJSplashAd?) {}
            override fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?) {
                onToHomeActivity()
            }

            override fun onSplashLoadFail(error: CSJAdError?) {
                onToHomeActivity()
            }

            override fun onSplashRenderSuccess(splashAd: CSJSplashAd?) {
                splashAd?.let {
                    mSplashAd = it
                    val splashAdView = it.splashView
                    // A rendered ad with no view, or one that arrives after the activity began
                    // finishing, goes straight home instead of being shown.
                    if (splashAdView != null && !isFinishing()) {
                        mSplashADContainer.visibility = View.VISIBLE
                        mSplashADContainer.removeAllViews()
                        mSplashADContainer.addView(splashAdView)
                    } else {
                        onToHomeActivity()
                    }
                    // The close listener is attached even when the branch above went home. Its
                    // navigation does not check whether the activity is already finishing.
                    mSplashAd!!.setSplashAdListener(listener)
                }

            }

        }, AD_TIME_OUT)
    }

    /**
     * These activity-level HTTP callbacks are empty, so any request events forwarded to the
     * activity have no effect here.
     */
    override fun onStart(call: Call) {}

    override fun onEnd(call: Call) {}

    override fun onFail(e: Exception) {}

    /**
     * Holds the activity only weakly, so the ad SDK keeping this listener does not keep the
     * finished splash screen alive.
     */
    class SplashAdListener(// 不强持有引用, 避免内存泄露
        activity: Activity,
        private val mIsSplashClickEye: Boolean
    ) : CSJSplashAd.SplashAdListener {
        private var mContextRef: WeakReference<Activity?>

        init {
            mContextRef = WeakReference(activity)
        }

        override fun onSplashAdShow(ad: CSJSplashAd) {
        }

        override fun onSplashAdClick(ad: CSJSplashAd) {
        }

        override fun onSplashAdClose(ad: CSJSplashAd, closeType: Int) {
            goToMainActivity(mIsSplashClickEye)
        }

        /**
         * It returns without navigating in three cases: the activity has been collected, an
         * inner-activity card can be shown, or click-eye was requested and is supported. In every
         * other case, HomeActivity starts and the splash activity finishes.
         */
        private fun goToMainActivity(isSplashClickEye: Boolean) {
            if (mContextRef.get() == null) {
                return
            }
            if (SplashCardManager.getInstance().canShowInnerActivityCard()) {
                // 可以展示内嵌卡片时暂不跳转
                return
            }
            // When click-eye was requested but is not supported, the stored splash static data is
            // cleared before navigating.
            val isSupportSplashClickEye = SplashClickEyeManager.getInstance().isSupportSplashClickEye
            if (isSplashClickEye) {
                if (isSupportSplashClickEye) {
                    return
                } else {
                    //不支持开屏点睛，清除静态数据
                    SplashClickEyeManager.getInstance().clearCSJSplashStaticData()
                }
                HomeActivity.start(mContextRef.get()!!)
            } else {
                HomeActivity.start(mContextRef.get()!!)
            }
            mContextRef.get()!!.finish()
        }

    }
}
