package com.evteno.yanpp.core.base

import android.app.Application
import com.tencent.mmkv.MMKV

/**
 *    desc   : 应用入口
 */
class AppApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
    }
}
