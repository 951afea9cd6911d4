/*
 * Eager singleton held in the companion object. Its one check returns false on every call.
 */
package com.evteno.yanpp.utils

/**
 *    desc   : 开屏广告内嵌卡片管理（本应用的开屏广告不带卡片）
 */
class SplashCardManager private constructor() {

    /** 是否可以展示内嵌卡片 */
    fun canShowInnerActivityCard(): Boolean = false

    companion object {

        private val instance = SplashCardManager()

        fun getInstance(): SplashCardManager = instance
    }
}
