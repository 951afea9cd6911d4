/*
 * Composes the history record at one index and attaches a click that, depending on the status,
 * opens the player or shows a toast.
 */
package com.evteno.yanpp.ui.activity.ai

import android.content.Intent

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.evteno.yanpp.network.api.AppApi

class AiVideoHistoryActivityVideoHistoryListItem(
    private val items: List<AppApi.GetVideoCreateLogApi.VideoHistoryBean>,
    private val activity: AiVideoHistoryActivity
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the LazyColumn count, which is built from the same list.
        val videoHistoryBean = items[index]
        // On click, "processing", "queued" and "failed" each get their own toast, and any other
        // status gets a generic one.
        activity.VideoHistoryItem(
            video = videoHistoryBean,
            onClick = {
                when (videoHistoryBean.status) {
                    "succeeded", "completed" -> {
                        // A finished record with no URL cannot be played, so a toast takes the
                        // place of navigation.
                        if (videoHistoryBean.video_url.isNullOrEmpty()) {
                            activity.toast("视频地址无效")
                        } else {
                            val intent = Intent(activity, AiVideoPlayerActivity::class.java)
                            // The whole record goes into the intent as a Parcelable under
                            // "video_data", the key the player activity reads back.
                            intent.putExtra("video_data", videoHistoryBean)
                            activity.startActivity(intent)
                        }
                    }
                    "processing" -> activity.toast("视频正在生成中，请稍后再试")
                    "queued" -> activity.toast("视频正在排队生成中，请稍后再试")
                    "failed" -> activity.toast("视频生成失败")
                    else -> activity.toast("视频状态异常")
                }
            }
        )
    }
}
