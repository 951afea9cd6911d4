/*
 * Application entry that saves itself in a companion field, then sets up the libraries the rest of
 * the app uses: toasts, MMKV storage, utilities, Fresco, activity tracking and the HTTP client.
 * initPrivacySdk is a separate step that reads the saved field.
 */
package com.evteno.yanpp.core.base

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.evteno.yanpp.common.config.AppConfig
import com.evteno.yanpp.core.manager.ActivityManager
import com.evteno.yanpp.network.model.RequestHandler
import com.evteno.yanpp.utils.TTAdManagerHolder
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.hjq.http.EasyConfig
import com.hjq.toast.ToastUtils
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient

/**
 *    desc   : 应用入口
 */
class AppApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Must be set before anything calls initPrivacySdk; reading the lateinit field earlier
        // throws UninitializedPropertyAccessException.
        application = this
        initSdk(this)
    }

    companion object {

        private lateinit var application: Application

        /**
         * 初始化一些第三方框架
         */
        fun initSdk(application: Application) {
            // The host URL given to EasyConfig is read from AppConfig once, at this point.
            // RequestHandler is installed to turn every response into HttpData.
            ToastUtils.init(application)
            MMKV.initialize(application)
            Utils.init(application)
            // 图片在 Java 内存中解码，不依赖 Fresco 的原生库
            Fresco.initialize(application, ImagePipelineConfig.newBuilder(application)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .apply { experiment().setNativeCodeDisabled(true) }
                .build())
            // Activity 栈管理初始化
            ActivityManager.getInstance().init(application)
            // 网络请求框架初始化
            EasyConfig.with(OkHttpClient())
                .setServer(AppConfig.getHostUrl())
                .setHandler(RequestHandler())
                .into()
        }

        /**
         * 同意隐私政策后才初始化的 SDK
         */
        fun initPrivacySdk() {
            TTAdManagerHolder.init(application)
        }
    }
}
