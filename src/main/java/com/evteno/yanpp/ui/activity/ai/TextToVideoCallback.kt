/*
 * Handles the server reply to a text-to-video submission from AiVideoCreateActivity, turning
 * result codes into toasts and navigation. Code 1 with a payload opens the history screen and
 * closes the creator, and code 12 also opens the points tab. Both callbacks end by clearing the
 * owner's loading flag.
 */
package com.evteno.yanpp.ui.activity.ai

import android.content.Intent

import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.exception.ResultException
import com.evteno.yanpp.network.model.HttpData
import com.hjq.http.listener.HttpCallback

/**
 * Callback for text-to-video submission.
 */
class TextToVideoCallback(private val owner: AiVideoCreateActivity) : HttpCallback<HttpData<AppApi.TextToVideoApi.TextToVideoResultBean>>(owner) {
    override fun onSucceed(data: HttpData<AppApi.TextToVideoApi.TextToVideoResultBean>?) {
        if (data != null) {
            when (data.getCode()) {
                1 -> {
                    // With code 1 but no payload, no toast or navigation happens; only the loading
                    // flag is reset.
                    if (data.getData() != null) {
                        owner.toast("视频生成任务已提交，请在历史记录中查看进度")
                        val intent = Intent(owner, AiVideoHistoryActivity::class.java)
                        // CLEAR_TOP removes activities above an existing history screen instead of
                        // stacking a second copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        owner.startActivity(intent)
                        owner.finish()
                    }
                }

                12 -> {
                    owner.toast(data.getMessage() ?: "积分不足")
                    AiVideoCreateActivityOpenPointsTab(owner)()
                }

                99 -> {
                    owner.toast(data.getMessage() ?: "您发送的内容不合规")
                }

                else -> {
                    owner.toast(data.getMessage() ?: "请求失败")
                }
            }
        }
        // Runs even for a null reply, so loading never stays set after a response.
        owner.loading = false
    }

    override fun onFail(e: Exception?) {
        // Only a ResultException carrying HttpData gets code-specific messages; unlike onSucceed,
        // code 12 here shows a toast without opening the points tab.
        if (e is ResultException && e.getData() is HttpData<*>) {
            val errData = e.getData() as HttpData<*>
            when (errData.getCode()) {
                12 -> owner.toast(errData.getMessage() ?: "积分不足")
                99 -> owner.toast(errData.getMessage() ?: "您发送的内容不合规")
                else -> owner.toast("提交失败: " + e.message)
            }
        } else {
            owner.toast("提交失败: " + e?.message)
        }
        owner.loading = false
    }
}
