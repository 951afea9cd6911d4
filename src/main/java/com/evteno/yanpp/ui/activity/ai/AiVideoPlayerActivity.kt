/*
 * Plays one history record: it reads the record from the "video_data" extra, sets the player view
 * to loop with the record's URL and text, and starts playback. Pause, resume and release follow
 * the activity lifecycle.
 */
package com.evteno.yanpp.ui.activity.ai

import com.evteno.yanpp.R
import com.evteno.yanpp.core.base.AppActivity
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.ui.widget.EmptyControlVideo

/**
 *    desc   : AI 视频播放：播放传入的处理记录（video_data）
 */
class AiVideoPlayerActivity : AppActivity() {

    private val mVideoPlayerView: EmptyControlVideo by lazy { findViewById(R.id.gsy_detail_player) }

    override fun getLayoutId(): Int = R.layout.activity_ai_video_player

    override fun initView() {
        @Suppress("DEPRECATION")
        val video = intent.getParcelableExtra<AppApi.GetVideoCreateLogApi.VideoHistoryBean>("video_data")
        mVideoPlayerView.isLooping = true
        // If the extra is absent, both the URL and the text passed to setUp are null.
        mVideoPlayerView.setUp(video?.video_url, true, video?.text_content)
        mVideoPlayerView.startPlayLogic()
    }

    override fun initData() {}

    override fun onPause() {
        super.onPause()
        mVideoPlayerView.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        mVideoPlayerView.onVideoResume(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // release pairs with the setUp in initView and runs after super.onDestroy.
        mVideoPlayerView.release()
    }
}
