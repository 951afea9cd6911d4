/*
 * Finds the confirm button in the legal notice popup. The !! makes a missing view throw rather
 * than return null.
 */
package com.evteno.yanpp.ui.activity.video

import android.widget.Button
import com.evteno.yanpp.R

internal class IndexVideoPlayLegalNoticePopupConfirmButtonInitializer(private val popup: IndexVideoPlayActivity.LegalNoticePopup) : Function0<Button> {
    override fun invoke(): Button = popup.findViewById<Button?>(R.id.btn_confirm)!!
}
