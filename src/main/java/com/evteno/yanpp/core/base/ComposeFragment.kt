/*
 * Fragment base whose view is a ComposeView that shows ComposeContent inside MaterialTheme, with
 * TitleBarFragment's status bar handling.
 */
package com.evteno.yanpp.core.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView

/**
 *    desc   : 以 Compose 绘制界面的 Fragment 基类
 */
abstract class ComposeFragment<A : AppActivity> : TitleBarFragment<A>() {

    override fun getLayoutId(): Int = 0

    /**
     * Replaces layout inflation, so the 0 from getLayoutId is never inflated. AppFragment's
     * onViewCreated then stores this ComposeView as the root and calls initView, which runs the
     * initComposeView hook.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                MaterialTheme {
                    ComposeContent()
                }
            }
        }

    override fun initView() {
        initComposeView()
    }

    override fun initData() {}

    /** 界面内容 */
    @Composable
    abstract fun ComposeContent()

    /** 初始化 Compose 界面 */
    open fun initComposeView() {}
}
