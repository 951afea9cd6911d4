/*
 * Handles the image-to-video submission response. On code 1 it opens the history screen and closes
 * this one. Code 12 opens the points tab, code 99 reports rejected content, and any other code
 * shows the server message. Every branch of both methods ends by clearing loading.
 */
package com.evteno.yanpp.ui.activity.ai

import android.content.Intent

import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.exception.ResultException
import com.evteno.yanpp.network.model.HttpData
import com.hjq.http.listener.HttpCallback

class AiVideoCreateActivityImageToVideoCallback(private val activity: AiVideoCreateActivity) :
    HttpCallback<HttpData<AppApi.ImageToVideoApi.ImageToVideoResultBean>>(activity) {
    override fun onSucceed(data: HttpData<AppApi.ImageToVideoApi.ImageToVideoResultBean>?) {
        // Both branches open history with CLEAR_TOP and NEW_TASK and then finish; only the toast
        // text differs.
        if (data?.code == 1) {
            if (data.data != null) {
                activity.toast("视频生成任务已提交，请在历史记录中查看进度")
                val intent =
                    Intent(activity,
                        AiVideoHistoryActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
                activity.finish()
            } else {
                activity.toast("提交成功，请在历史记录中查看进度")
                val intent =
                    Intent(activity,
                        AiVideoHistoryActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
                activity.finish()
            }
        } else if (data?.code == 12) {
            activity.toast(data.message ?: "积分不足")
            AiVideoCreateActivityOpenPointsTab(activity)()
        } else if (data?.code == 99) {
            activity.toast(data.message ?: "您发送的内容不合规")
        } else if (data != null) {
            activity.toast(data.message ?: "请求失败")
        }
        activity.loading = false
    }
    override fun onFail(e: Exception?) {
        // A failure that carries an HttpData body is mapped by the same 12 and 99 codes as in
        // onSucceed.
        if (e is ResultException && e.data is HttpData<*>) {
            val result = e.data as HttpData<*>
            when (result.code) {
                12 -> activity.toast(result.message ?: "积分不足")
                99 -> activity.toast(result.message ?: "您发送的内容不合规")
                else -> activity.toast("提交失败: ${e.message}")
            }
        } else {
            activity.toast("提交失败: ${e?.message}")
        }
        activity.loading = false
    }
}
