/*
 * Shows a waiting screen while the server merges a video, and moves on once the merge result
 * arrives. initView reads a video bean from MMKV to show its cover, loads one express ad, and
 * starts polling the merge-result API every 5 seconds on a single-thread scheduler.
 * onCloseExecutor ends polling when a final answer comes back, after more than 36 failed requests,
 * or in onDestroy. A successful result URL is saved in MMKV and IndexSyntheticResultActivity is
 * opened. Ad display runs loadExpressAd, then bindAdListener and render, and onRenderSuccess adds
 * the view and calls bindDislike.
 */
package com.evteno.yanpp.ui.activity.video

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.evteno.yanpp.R
import com.evteno.yanpp.common.config.AppConfig
import com.evteno.yanpp.core.base.AppActivity
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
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

class IndexSynthesizingActivity : AppActivity() {
    private val mImgCoverView by lazy { findViewById<SimpleDraweeView>(R.id.iv_index_video_cover) }
    private val mExpressContainer: FrameLayout by lazy { findViewById(R.id.express_container) }
    /**
     * Assigned only in initView, so onCloseExecutor, and onDestroy through it, must not run before
     * initView.
     */
    private lateinit var mFuture: ScheduledFuture<*>
    /**
     * One thread, so scheduled queries run one at a time and never overlap.
     */
    private val mExecutor = Executors.newSingleThreadScheduledExecutor()
    private lateinit var mTTAdNative: TTAdNative
    /**
     * Null until an ad loads; kept so onDestroy can destroy it.
     */
    private var mTTAdG: TTNativeExpressAd? = null
    private lateinit var videoInfo: AppApi.GetIndexVideoByTypeIdApi.IndexVideoBean
    /**
     * Counts only failed requests; the 37th failure stops polling and closes the screen.
     */
    var queryTimes = 0
    val kv = MMKV.defaultMMKV()

    override fun initView() {
        // Parses the JSON saved under MMKV_VIDEO_INFO into the bean that supplies the cover URL.
        videoInfo = JSONObject.parseObject(
            kv.getString("MMKV_VIDEO_INFO", ""),
            AppApi.GetIndexVideoByTypeIdApi.IndexVideoBean::class.java
        )
        val drawWidth = ConvertUtils.dp2px(180f)
        val imageWidth = videoInfo.imagewidth.toInt()
        val drawHeight = videoInfo.imageheight.toInt() * drawWidth / imageWidth
        // Passing the old controller lets Fresco reuse it instead of building from scratch.
        val controller = Fresco.newDraweeControllerBuilder()
            .setUri(videoInfo.cover_file)
            .setAutoPlayAnimations(true)
            .setOldController(mImgCoverView.controller)
            .build()
        mImgCoverView.controller = controller
        //步骤2:创建TTAdNative对象,createAdNative(Context context) banner广告context不需要Activity类型
        mTTAdNative = TTAdManagerHolder.getTTAdManager().createAdNative(this)
        loadExpressAd()
        // 每5秒查询一次合成结果
        mFuture = mExecutor
            .scheduleWithFixedDelay({ onGetMergeResult() }, 0, 5000, TimeUnit.MILLISECONDS)
    }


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

    override fun getLayoutId(): Int {
        return R.layout.activity_index_synthesizing
    }

    override fun initData() {
    }

    /**
     * Called from the HTTP callbacks and from onDestroy; the isCancelled check skips a second
     * cancel, cancel(true) may interrupt a running task, and shutdown stops further scheduling.
     */
    fun onCloseExecutor() {
        if (!mFuture.isCancelled) {
            mFuture.cancel(true)
        }
        mExecutor.shutdown()
    }

    private fun onGetMergeResult() {
        // Without a mergeVideoLogId extra nothing is sent and queryTimes never grows, so polling
        // continues until onDestroy.
        val mergeVideoLogId = intent.extras?.getString("mergeVideoLogId")
        mergeVideoLogId?.let {
            EasyHttp.post(this)
                .api(AppApi.IndexVideoMergeResultApi().setMergeVideoLogId(it))
                .request(object : HttpCallback<HttpData<String>>(this) {
                    override fun onSucceed(result: HttpData<String>) {
                        result.let { model ->
                            if (model.code == 1 && model.message == "合成失败") {
                                LogUtils.d("合成中")
                            } else {
                                onCloseExecutor()
                                val data = model.data
                                // A failure message, a failure value in data, or empty or null
                                // data all count as a failed merge.
                                if (model.message == "合成失败" || data == "合成失败" || TextUtils.isEmpty(
                                        data
                                    )
                                ) {
                                    toast("合成失败")
                                    finish()
                                } else {
                                    // Saves the merged video URL under MMKV_TRANSFORM_VIDEO_URL
                                    // before starting the result screen.
                                    kv.putString("MMKV_TRANSFORM_VIDEO_URL", model.data)
                                    startActivity(IndexSyntheticResultActivity::class.java)
                                    finish()
                                }
                            }
                        }
                    }

                    override fun onFail(e: Exception?) {
                        // Example: after 36 failures queryTimes is 36 and polling continues; the
                        // next failure makes it 37 and gives up.
                        queryTimes++
                        if (queryTimes > 36) {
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
        @Suppress("DEPRECATION")
        val adSlot = AdSlot.Builder()
            .setCodeId(AppConfig.adVideoSynthesizing)
            .setAdCount(1)
            .setExpressViewAcceptedSize(350f, 0f)
            .build()
        mTTAdNative.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            //请求失败的回调
            override fun onError(code: Int, message: String) {
                LogUtils.d(code, message)
            }

            //请求广告成功的回调
            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                // Only one ad is requested, so only the first in the list is used; a null or empty
                // list is ignored.
                ads?.firstOrNull()?.let {
                    // Stored so onDestroy can release it.
                    mTTAdG = it
                    bindAdListener(mExpressContainer, it)
                    it.render() // 调用render开始渲染广告
                }
            }
        })
    }

    //TT广告的监听
    private fun bindAdListener(layout: FrameLayout, ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            //广告显示
            override fun onAdShow(view: View, type: Int) {
            }

            //广告点击
            override fun onAdClicked(view: View, type: Int) {
            }

            override fun onRenderFail(view: View, msg: String, code: Int) {
            }

            //渲染成功 1、重复移除当前view。2、创建布局参数 3、在自己想要放的地方使用   addView(view,layoutParams).
            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                // Clears any earlier ad view so that a repeated render success does not stack
                // views.
                layout.removeAllViews()
                val layoutParams =
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                layoutParams.gravity = Gravity.CENTER
                layout.addView(view, layoutParams)
                // The dislike callback is bound only after the ad has rendered and been added.
                bindDislike(ad)
            }
        })
    }

    //设置dislike回调,需要传入 activity
    private fun bindDislike(ad: TTNativeExpressAd) {
        ad.setDislikeCallback(this, object : TTAdDislike.DislikeInteractionCallback {
            override fun onSelected(position: Int, value: String, enforce: Boolean) {
                // Removes the ad view from the container; the ad object stays in mTTAdG until
                // onDestroy.
                mExpressContainer.removeAllViews()
            }

            override fun onCancel() {
            }

            fun onRefuse() {

            }

            override fun onShow() {

            }
        })
    }
}
