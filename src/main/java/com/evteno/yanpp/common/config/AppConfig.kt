/*
 * Holds fixed app settings: ad slot codes, a signing key constant, build flags, feature switches
 * that return fixed values, and server-based page addresses. getHostUrl reads the yanpp.server
 * system property on every call. getServiceUrl and getPrivacyUrl append their page paths to that
 * value.
 */
package com.evteno.yanpp.common.config

/**
 *    desc   : App 配置管理类
 */
object AppConfig {

    /** 穿山甲广告位 */
    const val adBanner150 = "103000150"
    const val adExpressList = "103000151"
    const val adVideoSynthesizing = "103000152"
    private const val AD_SPLASH_CODE = "103000153"

    /** 视频合成接口的签名密钥，与后台一致 */
    const val envSignKey = "yanpp-merge-sign"

    /** 是否为调试模式 */
    fun isDebug(): Boolean = false

    /** 当前构建的类型 */
    fun getBuildType(): String = "release"

    /**
     * 后台服务器地址，由系统属性 yanpp.server 设置（如 http://127.0.0.1:8080）
     */
    fun getHostUrl(): String = System.getProperty("yanpp.server", "")

    /** 用户许可协议 */
    fun getServiceUrl(): String = getHostUrl() + "/service.html"

    /** 隐私政策 */
    fun getPrivacyUrl(): String = getHostUrl() + "/privacy.html"

    /** 开屏广告位 */
    fun getAdSplashCode(): String = AD_SPLASH_CODE

    /** 是否显示开屏广告 */
    fun getIsShowAD(): Boolean = true

    /** 是否显示漫画 */
    fun getIsShowCarton(): Boolean = true

    /** 首页是否由后台配置决定显示 */
    fun isDynamicShowMolian(): Boolean = true

    /** 是否在我的页面关闭防截屏 */
    fun disAbleScreenShot(): Boolean = false
}
