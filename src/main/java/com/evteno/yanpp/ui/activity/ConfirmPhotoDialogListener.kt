/*
 * Answers a message dialog over the video player: confirm opens VipActivity and closes the player,
 * while cancel does nothing.
 */
package com.evteno.yanpp.ui.activity

import com.evteno.yanpp.ui.activity.user.VipActivity
import com.evteno.yanpp.ui.activity.video.IndexVideoPlayActivity
import com.evteno.yanpp.ui.dialog.MessageDialog
import com.hjq.base.BaseDialog

/**
 * 确认合成弹窗回调
 */
internal class ConfirmPhotoDialogListener(val activity: IndexVideoPlayActivity) :
    MessageDialog.OnListener {

    override fun onConfirm(dialog: BaseDialog?) {
        activity.startActivity(VipActivity::class.java)
        // Finishing drops the player from the back stack, so pressing back in VipActivity does not
        // return to it.
        activity.finish()
    }

    override fun onCancel(dialog: BaseDialog?) {
        // 不做任何事
    }
}
