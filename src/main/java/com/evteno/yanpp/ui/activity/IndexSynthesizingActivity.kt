/*
 * Shows a waiting screen while a video merge runs on the server. It reads the chosen video's info
 * from MMKV JSON and shows its cover through Fresco. It also loads one express ad into a container
 * and polls the merge result every 5 seconds on a single-thread scheduler. A usable result URL is
 * saved to MMKV under another key before the result activity opens; a failure, or too many failed
 * requests, shows a toast and finishes. Polling is stopped by onCloseExecutor, which runs when a
 * result arrives and again in onDestroy.
 */
package com.evteno.yanpp.ui.activity

import com.evteno.yanpp.ui.activity.video.IndexSyntheticResultActivity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.evteno.yanpp.R
import com.evteno.yanpp.core.base.AppActivity
import com.evteno.yanpp.network.api.AppApi.GetIndexVideoByTypeIdApi.IndexVideoBean
import com.evteno.yanpp.network.api.AppApi.IndexVideoMergeResultApi
import com.evteno.yanpp.network.model.HttpData
import com.evteno.yanpp.common.config.AppConfig
import com.evteno.yanpp.utils.TTAdManagerHolder
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.gyf.immersionbar.ImmersionBar
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.tencent.mmkv.MMKV
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 *    desc   : 合成中页面
 */
class IndexSynthesizingActivity : AppActivity() {
    /**
     * Default MMKV store, used both to read the video info and to hand the result URL to the next
     * screen.
     */
    val kv = MMKV.defaultMMKV()
    private val mImgCoverView by lazy {
        findViewById<SimpleDraweeView>(R.id.iv_index_video_cover)
    }
    private lateinit var videoInfo: IndexVideoBean
    override fun getLayoutId(): Int {
        return R.layout.activity_index_synthesizing
    }

    override fun initView() {
        // The video info must already be saved under this key when the activity starts, and the
        // lateinit field is set here before anything reads it.
        videoInfo = JSONObject.parseObject(
                kv.getString(
                        "MMKV_VIDEO_INFO",
                        ""
                ), IndexVideoBean::class.java
        )
        val drawWidth = ConvertUtils.dp2px(180F)
        val drawHeight =
                drawWidth * videoInfo.imageheight.toInt() / videoInfo.imagewidth.toInt()
        // Passing the old controller lets Fresco reuse it instead of building the view's pipeline
        // from scratch.
        val controller = Fresco.newDraweeControllerBuilder()
                .setUri(videoInfo.cover_file)
                .setAutoPlayAnimations(true)
                .setOldController(mImgCoverView?.controller)
                .build()
        mImgCoverView?.controller = controller

        // Must run before loadExpressAd, which uses this lateinit field.
        mTTAdNative = TTAdManagerHolder.getTTAdManager().createAdNative(this)
        loadExpressAd()
        // With an initial delay of 0, the first query runs at once, and each later run starts 5000
        // ms after the previous one returns. The task only enqueues a request, so the spacing is
        // between requests, not between responses.
        mFuture = mExecutor
                .scheduleWithFixedDelay({
                    onGetMergeResult()
                }, 0, 5 * 1000, TimeUnit.MILLISECONDS)
    }

    override fun initData() {

    }

    /**
     * Stops polling first, then releases the ad kept from loadExpressAd.
     */
    override fun onDestroy() {
        super.onDestroy()
        onCloseExecutor()
        mTTAdG?.destroy()
    }

    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig()
                .navigationBarColor(R.color.white)
                .statusBarDarkFont(false)
    }

    private lateinit var mFuture: ScheduledFuture<*>
    private val mExecutor = Executors.newSingleThreadScheduledExecutor()
    private var mTTAdG: TTNativeExpressAd? = null
    private lateinit var mTTAdNative: TTAdNative

    /**
     * cancel(true) interrupts a tick that is running, and shutdown blocks any further ones. A
     * result callback and then onDestroy may both call this, so the isCancelled check skips a
     * second cancel.
     */
    internal fun onCloseExecutor() {
        if (!mFuture.isCancelled) {
            mFuture.cancel(true)
        }
        mExecutor.shutdown()
    }

    /**
     * Counts failed requests across the whole screen; successful responses never reset it.
     */
    var queryTimes = 0
    private fun onGetMergeResult() {
        // Without this extra, each tick sends nothing and polling goes on until onDestroy.
        val suo = intent.extras?.getString("mergeVideoLogId")
        if (suo != null) {
            EasyHttp.post(this)
                    .api(IndexVideoMergeResultApi().setMergeVideoLogId(suo))
                    .request(object : HttpCallback<HttpData<String>>(this) {
                        override fun onSucceed(result: HttpData<String>) {
                            // still merging, keep polling
                            if (result.code == 1 && result.message == "合成失败") {
                                LogUtils.d("合成中")
                            } else {
                                onCloseExecutor()
                                // Success needs both message and data to differ from the failure
                                // text and data to be non-empty; for example, code 0 with empty
                                // data falls to the failure branch.
                                if (result.message != "合成失败" && result.data != "合成失败" && !TextUtils.isEmpty(
                                            result.data
                                    )
                                ) {
                                    // The URL goes to the result screen through MMKV under this
                                    // key rather than through the intent.
                                    kv.putString("MMKV_TRANSFORM_VIDEO_URL", result.data)
                                    startActivity(IndexSyntheticResultActivity::class.java)
                                    finish()
                                } else {
                                    toast("合成失败")
                                    finish()
                                }
                            }
                        }

                        override fun onFail(e: Exception?) {
                            queryTimes += 1
                            // 12 * 3 = 36, so the 37th failed request ends polling, about 185
                            // seconds of ticks if every request fails.
                            if (queryTimes > 12 * 3) {
                                onCloseExecutor()
                                toast("合成失败")
                                finish()
                            }
                        }
                    })
        }
    }

    private fun loadExpressAd() {
        LogUtils.d(AppConfig.adVideoSynthesizing)
        // Requests a single ad, 350 wide, with the height given as 0.
        val adSlot = AdSlot.Builder()
                .setCodeId(AppConfig.adVideoSynthesizing)
                .setAdCount(1)
                .setExpressViewAcceptedSize(350F, 0F)
                .build()
        mTTAdNative.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String) {
                LogUtils.d(code, message)
            }

            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
                // Only the first ad is used, and it is kept in mTTAdG so onDestroy can destroy it.
                if (ads?.firstOrNull() != null) {
                    mTTAdG = ads[0]
                    bindAdListener(mExpressContainer, ads[0])
                    ads[0].render()
                }
            }

        })
    }

    private val mExpressContainer by lazy {
        findViewById<FrameLayout>(R.id.express_container)
    }

    private fun bindAdListener(container: FrameLayout, ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
            }

            override fun onAdShow(view: View, type: Int) {
            }

            override fun onRenderFail(view: View, msg: String, code: Int) {
            }

            // Clears any earlier ad view and centres the new one. The dislike callback is bound
            // only after a successful render.
            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                container.removeAllViews()
                val lp = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
                lp.gravity = Gravity.CENTER
                container.addView(view, lp)
                bindDislike(ad)
            }
        })
    }

    /**
     * Picking a dislike reason only empties the container; the ad object itself lives until
     * onDestroy.
     */
    internal fun bindDislike(ad: TTNativeExpressAd) {
        ad.setDislikeCallback(this, object : TTAdDislike.DislikeInteractionCallback {
            override fun onSelected(position: Int, value: String, enforce: Boolean) {
                mExpressContainer.removeAllViews()
            }

            fun onRefuse() {}
            override fun onShow() {}
            override fun onCancel() {}
        })
    }
}
