/*
 * Finds the title bar in the bottom popup's views. The !! makes a missing view throw instead of
 * returning null.
 */
package com.evteno.yanpp.ui.activity.video

import com.evteno.yanpp.R
import com.hjq.bar.TitleBar

internal class IndexVideoPlayBottomPopupTitleBarInitializer(private val popup: IndexVideoPlayActivity.IndexVideoPlayBottomPopup) : Function0<TitleBar> {
    override fun invoke(): TitleBar =popup.findViewById<TitleBar?>(R.id.popup_title_bar)!!
}
