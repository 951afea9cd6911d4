/*
 * Activity base that draws its screen with Compose inside MaterialTheme instead of from a layout
 * file.
 */
package com.evteno.yanpp.core.base

import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 *    desc   : 以 Compose 绘制界面的 Activity 基类
 */
abstract class ComposeActivity : AppActivity() {

    /**
     * A layout id of 0 makes initActivity skip setContentView, and initView then sets the Compose
     * content.
     */
    override fun getLayoutId(): Int = 0

    override fun initView() {
        initComposeView()
    }

    override fun initData() {}

    /** 界面内容 */
    @Composable
    abstract fun ComposeContent()

    /** 设置 Compose 界面 */
    open fun initComposeView() {
        setContent {
            MaterialTheme {
                ComposeContent()
            }
        }
    }
}
