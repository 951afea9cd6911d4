/*
 * Handles an album pick for the legal notice popup by showing the loading dialog and uploading the
 * picked photo. Cancelling does nothing.
 */
package com.evteno.yanpp.ui.activity.video

import com.evteno.yanpp.ui.activity.image.ImageSelectActivity

import java.io.File

class IndexVideoPlayLegalNoticePopupPhotoSelectListener internal constructor(private val activity: IndexVideoPlayActivity) : ImageSelectActivity.OnPhotoSelectListener {
    override fun onSelected(data: MutableList<String>) {
        activity.showDialog()
        // Only the first path is used, and an empty list throws here.
        activity.onUploadPhoto(File(data[0]))
    }
    override fun onCancel() {}
}
