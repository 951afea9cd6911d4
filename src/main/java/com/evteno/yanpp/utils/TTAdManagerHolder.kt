/*
 * Initialises the ad SDK with a fixed app id and hands out its manager. The sInit flag turns later
 * init calls into no-ops.
 */
package com.evteno.yanpp.utils

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk

/**
 *    desc   : 穿山甲 SDK 初始化与获取
 */
object TTAdManagerHolder {

    private const val APP_ID = "5000000"

    private var sInit = false

    fun init(context: Context) {
        if (!sInit) {
            TTAdSdk.init(context, TTAdConfig.Builder().appId(APP_ID).build())
            sInit = true
        }
    }

    /**
     * This does not call init itself.
     */
    fun getTTAdManager(): TTAdManager = TTAdSdk.getAdManager()
}
