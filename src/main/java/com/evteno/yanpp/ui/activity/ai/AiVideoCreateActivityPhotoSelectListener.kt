/*
 * Receives the image picker result. The first path becomes uploadedImageFile, which changes the
 * image label and the submission source.
 */
package com.evteno.yanpp.ui.activity.ai

import com.evteno.yanpp.ui.activity.image.ImageSelectActivity

import java.io.File

class AiVideoCreateActivityPhotoSelectListener(private val activity: AiVideoCreateActivity) :
    ImageSelectActivity.OnPhotoSelectListener {
    override fun onSelected(data: MutableList<String>) {
        // An empty result keeps any previously picked photo.
        if (data.isNotEmpty()) {
            activity.uploadedImageFile = File(data[0])
        }
    }
}
