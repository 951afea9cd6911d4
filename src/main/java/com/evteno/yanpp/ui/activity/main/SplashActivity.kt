/*
 * Runs the app's launch screen: a Lottie animation plays first, and when it ends the user must
 * have agreed to the privacy terms before anything else happens. Agreement is stored in MMKV. Once
 * agreed, the privacy-gated SDKs are initialised and the index config request runs; its end
 * callback then either shows a Pangle splash ad or goes straight to HomeActivity. mForceGoMain
 * links onStop and onResume, so a user who has agreed and comes back to this screen after it was
 * stopped is sent home. SplashAdListener handles the ad's close event through a weak reference to
 * the activity.
 */
package com.evteno.yanpp.ui.activity.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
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
import com.evteno.yanpp.common.config.AppConfig
import com.evteno.yanpp.core.base.AppActivity
import com.evteno.yanpp.core.base.AppApplication
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
import com.evteno.yanpp.ui.activity.user.AuthLoginActivity
import com.evteno.yanpp.ui.widget.XQJustifyTextView
import com.evteno.yanpp.utils.CommonUtil
import com.evteno.yanpp.utils.SplashCardManager
import com.evteno.yanpp.utils.SplashClickEyeManager
import com.evteno.yanpp.utils.TTAdManagerHolder
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bytedance.ads.convert.BDConvert
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.hjq.shape.view.ShapeButton
import com.hjq.widget.view.SlantedTextView
import com.tencent.mmkv.MMKV

import java.lang.ref.WeakReference
import java.util.Locale

import okhttp3.Call

/**
 * APP启动页面
 */
class SplashActivity : AppActivity() {

    /** Lottie 动效View */
    private val lottieView: LottieAnimationView by lazy { findViewById(R.id.lav_splash_lottie) }

    /** 调试标记  */
    private val debugView: SlantedTextView by lazy { findViewById(R.id.iv_splash_debug) }

    /**
     * Shared default MMKV store: this screen reads MMKV_IS_AGREE_PROTOCOL and writes
     * MMKV_IS_SHOW_MOLIAN and MMKV_IS_SHOW_AI.
     */
    val kv: MMKV = MMKV.defaultMMKV()

    private val TAG = "SplashActivityTAG"

    /**
     * 是否强制跳转页面
     */
    private var mForceGoMain = false

    /**
     * 是否显示半屏
     */
    private var mIsHalfSize = false

    /**
     * 穿山甲开屏广告
     */
    private var mSplashAd: CSJSplashAd? = null
    /**
     * Created in onShowSplashAd from the application context; a null result skips the ad and goes
     * home.
     */
    private var mTTAdNative: TTAdNative? = null

    /**
     * 开屏广告加载超时时间(ms)
     */
    private val AD_TIME_OUT = 3000

    /** 开屏广告容器 */
    private val mSplashADContainer: FrameLayout by lazy { findViewById(R.id.splash_ad_container) }
    private val mSplashContainer: FrameLayout by lazy { findViewById(R.id.splash_container) }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    /**
     * The build-type badge always gets its text, but it is only visible in debug builds; INVISIBLE
     * keeps its layout space in other builds.
     */
    override fun initView() {
        debugView.text = AppConfig.getBuildType().uppercase(Locale.getDefault())
        if (AppConfig.isDebug()) {
            debugView.visibility = View.VISIBLE
        } else {
            debugView.visibility = View.INVISIBLE
        }
    }

    /**
     * The privacy check waits for the animation to end. The listener removes itself first, so a
     * later replay of the animation cannot start the check a second time.
     */
    override fun initData() {
        lottieView.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                lottieView.removeAnimatorListener(this)
                onCheckIsAgreePrivacy()
            }
        })
        lottieView.playAnimation()
    }

    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig() // 隐藏状态栏和虚拟导航栏
            .hideBar(BarHide.FLAG_HIDE_BAR)
    }

    /**
     * A launcher MAIN intent while this activity is not the task root means the app's task already
     * exists, so finish() brings that task forward instead of running a second splash over it.
     */
    override fun initActivity() { // 如果当前 Activity 不是任务栈中的第一个 Activity，则终止当前 Activity 的启动过程
        if (!isTaskRoot) {
            val intent = intent
            /** 如果当前 Activity 是通过应用图标首次启动
             * 系统会使用 CATEGORY_LAUNCHER 和 ACTION_MAIN 这两个标识来启动
             * 在后续启动中不会包含任何特定的 action 和 category
             */
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intent.action) {
                finish()
                return;
            }
        }
        super.initActivity()
    }

    /**
     * Checked before super.onResume so that a return after onStop navigates home instead of
     * showing the splash again.
     */
    override fun onResume() {
        if (mForceGoMain) onToHomeActivity()
        super.onResume()
    }

    /**
     * Only set after agreement; without agreement the dialog must still be answered when the user
     * returns.
     */
    override fun onStop() {
        super.onStop()
        if (kv.getBoolean("MMKV_IS_AGREE_PROTOCOL", false)) {
            mForceGoMain = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Every finish, including the early exit in initActivity and the refusal path, plays the
     * right_in/right_out transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.right_in_activity, R.anim.right_out_activity)
    }

    /**
     * Left empty, so Back does nothing while the splash, dialog or ad is showing.
     */
    override fun onBackPressed() {}

    /**
     * These request callbacks are left empty, so they do nothing on this screen.
     */
    override fun onStart(call: Call) {
    }

    override fun onFail(e: Exception) {
    }

    override fun onEnd(call: Call) {
    }

    /**
     * Only forwards to initSDKAndContinue, so both the already-agreed path and the agree button
     * follow the same sequence.
     */
    private fun requestTrackingPermissions() {
        initSDKAndContinue()
    }

    /**
     * Runs only after agreement: the privacy-gated SDKs and BDConvert start before the config
     * request, which reads the device ID.
     */
    private fun initSDKAndContinue() {
        AppApplication.initPrivacySdk()
        BDConvert.init(applicationContext, this)
        onGetIndexConfig()
    }

    /**
     * Two entry points: stored agreement skips the dialog, otherwise a non-cancelable dialog
     * forces an explicit choice.
     */
    private fun onCheckIsAgreePrivacy() {
        if (kv.getBoolean("MMKV_IS_AGREE_PROTOCOL", false)) {
            requestTrackingPermissions()
        } else {
            BaseDialog.Builder<BaseDialog.Builder<*>>(context)
                .setContentView(R.layout.dialog_privacy_policy)
                .setAnimStyle(AnimAction.ANIM_IOS)
                .setCancelable(false)
                .setOnCreateListener {
                    // The XQJustifyTextView is assumed to be in dialog_privacy_policy; `!!` throws
                    // if the view lookup returns null.
                    it?.findViewById<XQJustifyTextView>(R.id.tv_privacy)!!.run {
                        // LinkMovementMethod is needed for the ClickableSpan-style spans to
                        // receive taps. The transparent highlight removes the pressed-state
                        // background.
                        movementMethod = LinkMovementMethod.getInstance()
                        highlightColor = ContextCompat.getColor(
                            this@SplashActivity.context,
                            R.color.transparent
                        )
                        // The span offsets below are tied to this exact text. [13,21) covers
                        // 《用户许可协议》 with both brackets, and [22,28) covers 《隐私政策》. Any edit before
                        // or inside these titles must move the offsets too.
                        val builder = SpannableStringBuilder("请你务必审慎阅读、充分理解《用户许可协议》和《隐私政策》" +
                                "各条款，包括但不限于：为了更好的向你提供服务，我们需要收集你的设备标识、操作日志等信息用于分析、优化应用性能。 ")
                        // Opens AppConfig.getServiceUrl() from the user-agreement title, drawn in
                        // the primary colour.
                        builder.setSpan(
                            AuthLoginActivity.TextServiceClick(
                                ContextCompat.getColor(
                                    this@SplashActivity.context,
                                    R.color.common_molian_primary_color
                                ),
                                this@SplashActivity.context,
                                AppConfig.getServiceUrl()
                            ),
                            13,
                            21,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        // INCLUSIVE_EXCLUSIVE lets text typed at the start of this span join it,
                        // unlike the first span. With fixed text this has no visible effect.
                        builder.setSpan(
                            AuthLoginActivity.TextPrivacyClick(
                                ContextCompat.getColor(
                                    this@SplashActivity.context,
                                    R.color.common_molian_primary_color
                                ),
                                this@SplashActivity.context,
                                AppConfig.getPrivacyUrl()
                            ),
                            22,
                            28,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        text = builder
                    }

                }
                .setOnClickListener(
                    R.id.tv_dis_agree,
                    object : BaseDialog.OnClickListener<TextView> {
                        // Refusing stores nothing, so the dialog appears again on the next launch.
                        override fun onClick(dialog: BaseDialog?, view: TextView) {
                            dialog?.dismiss()
                            finish()
                        }
                    })
                .setOnClickListener(
                    R.id.btn_agree,
                    object : BaseDialog.OnClickListener<ShapeButton> {
                        // The flag is written before continuing, so onStop and later launches
                        // already see the agreement.
                        override fun onClick(dialog: BaseDialog?, view: ShapeButton) {
                            kv.putBoolean("MMKV_IS_AGREE_PROTOCOL", true)
                            dialog?.dismiss()
                            requestTrackingPermissions()
                        }
                    })
                .show()
        }
    }

    /**
     * Sends the device model and Android ID to the index config endpoint. The result only sets two
     * MMKV flags; navigation waits for onEnd.
     */
    private fun onGetIndexConfig() {
        EasyHttp.post(this)
            .api(
                AppApi.GetIndexConfigApi()
                    .setModel(DeviceUtils.getModel())
                    .setDeviceId(CommonUtil.getAndroidId(this))
            )
            .request(object :
                HttpCallback<HttpData<List<AppApi.GetIndexConfigApi.IndexConfigApiBean>>>(this) {
                // Items are read by position: index 0 is a version number, index 1 is a boolean
                // string.
                override fun onSucceed(result: HttpData<List<AppApi.GetIndexConfigApi.IndexConfigApiBean>>) {
                    if (result.isRequestSucceed()) {
                        // A missing item or null value counts as 0, which turns the flag off.
                        // Example: a value of "120" with app versionCode 110 gives true; "110"
                        // gives false, because the check is strictly greater than.
                        if ((result.getData()?.get(0)?.value?.toInt() ?: 0) > AppUtils.getAppVersionCode()) {
                            kv.putBoolean("MMKV_IS_SHOW_MOLIAN", true)
                        } else {
                            kv.putBoolean("MMKV_IS_SHOW_MOLIAN", false)
                        }
                        // Only the exact string "true", in any letter case, turns the flag on;
                        // null or any other text turns it off.
                        if ((result.getData()?.get(1)?.value?.toBoolean()) == true) {
                            kv.putBoolean("MMKV_IS_SHOW_AI", true)
                        } else {
                            kv.putBoolean("MMKV_IS_SHOW_AI", false)
                        }
                    } else {
                        // A response with a non-success status clears both flags.
                        kv.putBoolean("MMKV_IS_SHOW_MOLIAN", false)
                        kv.putBoolean("MMKV_IS_SHOW_AI", false)
                    }
                }

                // A network failure writes nothing, so the flags keep their earlier stored values.
                override fun onFail(e: Exception) {
                }

                // Navigation happens here rather than in onSucceed, so it runs whether the request
                // succeeded or failed.
                override fun onEnd(call: Call) {
                    if (AppConfig.getIsShowAD()) {
                        onShowSplashAd()
                    } else {
                        onToHomeActivity()
                    }
                }
            })
    }

    /**
     * The isFinishing guard matters because several paths call this: onResume, ad load and render
     * failure, and config end. Without it a second HomeActivity could start.
     */
    fun onToHomeActivity() {
        if (isFinishing) return
        HomeActivity.start(this)
        mSplashADContainer.removeAllViews()
        finish()
    }

    /**
     * The ad request uses a 3000 ms timeout. Every failure callback falls back to
     * onToHomeActivity, so the user is never left on a blank splash.
     */
    fun onShowSplashAd() {
        mTTAdNative = TTAdManagerHolder.getTTAdManager().createAdNative(
            context.applicationContext
        )
        if (mTTAdNative == null) {
            onToHomeActivity()
            return
        }
        // Express views take dp, image slots take pixels. Example: 1080x2400 px at density 3 gives
        // an express size of 360x800 dp.
        val width = ScreenUtils.getScreenWidth()
        val height = ScreenUtils.getScreenHeight()
        val adWidth = SizeUtils.px2dp(width.toFloat())
        val adHeight = SizeUtils.px2dp(height.toFloat())
        val adSlot = AdSlot.Builder()
            .setCodeId(AppConfig.getAdSplashCode())
            .setExpressViewAcceptedSize(adWidth.toFloat(), adHeight.toFloat())
            .setImageAcceptedSize(width, height)
            .build()
        // isSplashClickEye is false here, so the click-eye branch in goToMainActivity does not run
        // for this ad.
        val splashListener = SplashAdListener(
            this,
            false
        )
        // onSplashLoadSuccess is left empty; the ad is attached only once it has rendered.
        mTTAdNative?.loadSplashAd(adSlot, object : TTAdNative.CSJSplashAdListener {
            override fun onSplashLoadSuccess(ad: CSJSplashAd?) {
            }

            override fun onSplashLoadFail(error: CSJAdError?) {
                onToHomeActivity()
            }

            // The splash view is attached only while the activity is still active. It replaces any
            // earlier child of the container.
            override fun onSplashRenderSuccess(ad: CSJSplashAd?) {
                if (null == ad) return
                mSplashAd = ad

                val splashView = mSplashAd?.getSplashView()
                if (splashView != null && !isFinishing) {
                    mSplashADContainer.visibility = View.VISIBLE
                    mSplashADContainer.removeAllViews()
                    mSplashADContainer.addView(splashView)
                } else {
                    onToHomeActivity()
                }

                ///设置SplashView的交互监听器。
                mSplashAd!!.setSplashAdListener(splashListener)
            }

            // A render failure skips the ad and goes home, like a load failure.
            override fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?) {
                onToHomeActivity()
            }
        }, AD_TIME_OUT)
    }


    /**
     * 开屏广告监听器
     */
    class SplashAdListener(activity: Activity?, isSplashClickEye: Boolean) :
        CSJSplashAd.SplashAdListener {
        /**
         * The weak reference lets the activity be collected while the ad SDK still holds this
         * listener.
         */
        private var mContextRef: WeakReference<Activity>
        private val mIsSplashClickEye: Boolean
        override fun onSplashAdShow(ad: CSJSplashAd) {
        }

        override fun onSplashAdClick(ad: CSJSplashAd) {
        }

        /**
         * Every close type, such as skip or countdown end, leads to the same navigation.
         */
        override fun onSplashAdClose(ad: CSJSplashAd, closeType: Int) {
            goToMainActivity(mIsSplashClickEye)
        }

        /**
         * Returns early when the activity has been collected, when an inner card activity can be
         * shown, or when click-eye mode is active and supported. In all other cases it opens home
         * and finishes the splash.
         */
        private fun goToMainActivity(isSplashClickEye: Boolean) {
            if (mContextRef.get() == null) {
                return
            }
            //在个别开屏广告里存在客户自定义的内部卡片掉起逻辑
            if (SplashCardManager.getInstance().canShowInnerActivityCard()) {
                return
            }

            //点睛广告类型
            val isSupportSplashClickEye =
                SplashClickEyeManager.getInstance().isSupportSplashClickEye
            //在开屏点击了点睛态
            if (isSplashClickEye) {
                if (isSupportSplashClickEye) {
                    //点睛成功的话，就不需要执行跳转至主页的逻辑
                    return
                } else {
                    // When click-eye was requested but is not supported, the static splash data is
                    // cleared before going home.
                    SplashClickEyeManager.getInstance().clearCSJSplashStaticData()
                }
            }
            // This path starts HomeActivity and finishes the activity directly, without the
            // isFinishing check in onToHomeActivity.
            HomeActivity.start(mContextRef.get()!!)
            mContextRef.get()!!.finish()
        }

        /**
         * Only a weak reference to the activity is stored, so this listener does not keep the
         * splash screen in memory.
         */
        init {
            mContextRef = WeakReference(activity)
            this.mIsSplashClickEye = isSplashClickEye
        }
    }
}
