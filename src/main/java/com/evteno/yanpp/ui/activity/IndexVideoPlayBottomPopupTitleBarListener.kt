/*
 * Title bar listener for the bottom popup in which only the right item acts, dismissing the popup;
 * left and title clicks are ignored.
 */
package com.evteno.yanpp.ui.activity

import com.evteno.yanpp.ui.activity.video.IndexVideoPlayActivity
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

internal class IndexVideoPlayBottomPopupTitleBarListener(
    private val popup: IndexVideoPlayActivity.IndexVideoPlayBottomPopup,
) : OnTitleBarListener {
    override fun onLeftClick(titleBar: TitleBar) {
        // 不做任何事
    }

    override fun onTitleClick(titleBar: TitleBar) {
        // 不做任何事
    }

    override fun onRightClick(titleBar: TitleBar) {
        popup.dismiss()
    }
}
