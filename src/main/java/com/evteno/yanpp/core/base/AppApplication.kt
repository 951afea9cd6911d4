package com.evteno.yanpp.core.base

import android.app.Application
import com.evteno.yanpp.common.config.AppConfig
import com.evteno.yanpp.network.model.RequestHandler
import com.hjq.http.EasyConfig
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient

/**
 *    desc   : 应用入口
 */
class AppApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
        // 网络请求框架初始化
        EasyConfig.with(OkHttpClient())
            .setServer(AppConfig.getHostUrl())
            .setHandler(RequestHandler())
            .into()
    }
}
