/*
 * Title bar listener for the bottom popup. A tap on the right side dismisses the popup, while left
 * and title taps do nothing.
 */
package com.evteno.yanpp.ui.activity.video

import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

class IndexVideoPlayBottomPopupTitleBarListener internal constructor(private val popup: IndexVideoPlayActivity.IndexVideoPlayBottomPopup) : OnTitleBarListener {
    override fun onRightClick(titleBar: TitleBar?) {
        popup.dismiss()
    }
    override fun onLeftClick(titleBar: TitleBar?) {}
    override fun onTitleClick(titleBar: TitleBar?) {}
}
