/*
 * Eager singleton held in the companion object. The support flag is fixed at false, and clearing
 * the static data does nothing.
 */
package com.evteno.yanpp.utils

/**
 *    desc   : 开屏点睛广告管理（本应用未开启点睛）
 */
class SplashClickEyeManager private constructor() {

    /** 是否支持点睛 */
    val isSupportSplashClickEye: Boolean = false

    /** 清除开屏广告的静态数据 */
    fun clearCSJSplashStaticData() {}

    companion object {

        private val instance = SplashClickEyeManager()

        fun getInstance(): SplashClickEyeManager = instance
    }
}
