/*
 * Player view built on StandardGSYVideoPlayer. setVideoClickListener wraps a plain Kotlin function
 * as the view's click listener and replaces any listener set before it.
 */
package com.evteno.yanpp.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 *    desc   : 无任何控制 UI 的播放器
 */
class EmptyControlVideo(context: Context, attrs: AttributeSet?) : StandardGSYVideoPlayer(context, attrs) {

    /**
     * 点击视频画面
     */
    fun setVideoClickListener(listener: () -> Unit) {
        setOnClickListener { listener() }
    }
}
