/*
 * Stores, on the activity, the points cost reported by an HTTP reply: a positive amount when
 * accepted, otherwise -1, with a toast for code 0 or a failed request.
 */
package com.evteno.yanpp.ui.activity.ai

import com.evteno.yanpp.network.model.HttpData
import com.hjq.http.listener.HttpCallback

class GetRequiredPointsCallback(private val activity: AiVideoCreateActivity) :
    HttpCallback<HttpData<Int>>(activity)
{
    override fun onSucceed(data: HttpData<Int>?
    ) {
        // A code of 1 with 0 or null data falls through to the last branch, so it also becomes -1.
        if (data?.code == 1 && data.data != null && data.data!! > 0) {
            activity.requiredPoints = data.data!!
        } else if (data?.code == 0) {
            activity.requiredPoints = -1
            activity.toast("当前配置暂不支持，请调整参数")
        } else {
            activity.requiredPoints = -1
        }
    }
    override fun onFail(e: Exception?
    ) {
        activity.requiredPoints = -1
        activity.toast("获取积分信息失败，请检查网络")
    }
}
