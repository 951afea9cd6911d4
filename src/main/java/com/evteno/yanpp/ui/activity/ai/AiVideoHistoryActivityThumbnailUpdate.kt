/*
 * Fills the card's ImageView with a still frame of the record's video, loaded by Glide, and falls
 * back to the ic_videocam drawable when there is nothing to load.
 */
package com.evteno.yanpp.ui.activity.ai

import android.widget.ImageView

import com.evteno.yanpp.R
import com.evteno.yanpp.network.api.AppApi
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

internal class AiVideoHistoryActivityThumbnailUpdate(
    private val video: AppApi.GetVideoCreateLogApi.VideoHistoryBean
) : (ImageView) -> Unit {
    override fun invoke(imageView: ImageView) {
        // With no URL there is nothing to take a frame from, so the fallback drawable is set
        // directly and Glide is not called. The same drawable also serves as placeholder and error
        // image below.
        if (video.video_url.isNullOrEmpty()) {
            imageView.setImageResource(R.drawable.ic_videocam)
            return
        }
        // Thumbnail taken from the frame at 1 s (time in microseconds)
        Glide.with(imageView.context)
            .load(video.video_url)
            .frame(1000000L)
            .placeholder(R.drawable.ic_videocam)
            .error(R.drawable.ic_videocam)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
            .into(imageView)
    }
}
