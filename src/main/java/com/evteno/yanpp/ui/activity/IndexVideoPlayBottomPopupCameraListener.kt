/*
 * Passes a captured photo file to the activity's upload step after showing the loading dialog, and
 * toasts the details of camera errors.
 */
package com.evteno.yanpp.ui.activity

import com.evteno.yanpp.ui.activity.image.CameraActivity
import com.evteno.yanpp.ui.activity.video.IndexVideoPlayActivity
import java.io.File

/**
 * 相机回调
 */
internal class IndexVideoPlayBottomPopupCameraListener(
    private val activity: IndexVideoPlayActivity,
) : CameraActivity.OnCameraListener {
    override fun onSelected(file: File) {
        activity.showDialog()
        activity.onUploadPhoto(file)
    }

    override fun onError(details: String) {
        activity.toast(details)
    }
}
