/*
 * Creates the ImageView hosted by the history card's AndroidView, center-cropped so the thumbnail
 * fills its clipped square box.
 */
package com.evteno.yanpp.ui.activity.ai

import android.content.Context
import android.widget.ImageView

internal object AiVideoHistoryActivityThumbnailFactory : (Context) -> ImageView {
    override fun invoke(context: Context): ImageView {
        return ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }
}
