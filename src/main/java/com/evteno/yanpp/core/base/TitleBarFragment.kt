/*
 * Fragment base that applies an ImmersionBar status bar setup when its view is created and again
 * on every resume. This only happens if a subclass turns isStatusBarEnabled on; it is off by
 * default.
 */
package com.evteno.yanpp.core.base

import android.os.Bundle
import android.view.View
import com.evteno.yanpp.R
import com.gyf.immersionbar.ImmersionBar

/**
 *    desc   : 带标题栏与沉浸式状态栏的 Fragment
 */
abstract class TitleBarFragment<A : AppActivity> : AppFragment<A>() {

    /** 状态栏沉浸 */
    private var immersionBar: ImmersionBar? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isStatusBarEnabled()) getStatusBarConfig().init()
    }

    override fun onResume() {
        super.onResume()
        if (isStatusBarEnabled()) getStatusBarConfig().init()
    }

    /** 是否在 Fragment 使用沉浸式 */
    open fun isStatusBarEnabled(): Boolean = false

    /** 状态栏字体深色模式 */
    open fun isStatusBarDarkFont(): Boolean = false

    /** 获取状态栏沉浸的配置对象 */
    protected fun getStatusBarConfig(): ImmersionBar {
        // Built on the first call and cached, so isStatusBarDarkFont is read only once, and later
        // changes to its result have no effect.
        if (immersionBar == null) {
            immersionBar = ImmersionBar.with(this)
                .statusBarDarkFont(isStatusBarDarkFont())
                .navigationBarColor(R.color.white)
        }
        return immersionBar!!
    }
}
