/*
 * Uploads the first picked image through the activity after showing the loading dialog; cancelling
 * does nothing.
 */
package com.evteno.yanpp.ui.activity

import com.evteno.yanpp.ui.activity.image.ImageSelectActivity
import com.evteno.yanpp.ui.activity.video.IndexVideoPlayActivity
import java.io.File

/**
 * 相册回调
 */
internal class IndexVideoPlayBottomPopupPhotoSelectListener(
    private val activity: IndexVideoPlayActivity,
) : ImageSelectActivity.OnPhotoSelectListener {
    override fun onSelected(data: MutableList<String>) {
        activity.showDialog()
        // Only the first path is used, and an empty list throws IndexOutOfBoundsException.
        val file = File(data[0])

        activity.onUploadPhoto(file)
    }

    override fun onCancel() {
        // 不做任何事
    }
}
