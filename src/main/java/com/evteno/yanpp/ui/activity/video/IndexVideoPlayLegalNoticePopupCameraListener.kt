/*
 * Camera result handler for the legal notice popup. A photo that was taken shows the activity's
 * loading dialog and then goes to the activity's upload path. A camera error is shown as a toast
 * from the popup.
 */
package com.evteno.yanpp.ui.activity.video

import com.evteno.yanpp.ui.activity.image.CameraActivity

import java.io.File

class IndexVideoPlayLegalNoticePopupCameraListener internal constructor(private val activity: IndexVideoPlayActivity, private val popup: IndexVideoPlayActivity.LegalNoticePopup) : CameraActivity.OnCameraListener {
    override fun onSelected(file: File) {
        activity.showDialog()
        activity.onUploadPhoto(file)
    }

    override fun onError(details: String) {
        popup.toast(details)
    }
}
