/*
 * HTTP callback for one template-list request. On success it stores the returned list on the
 * activity, or an empty list when the body or its data is null. On failure it shows a toast. Both
 * paths clear the activity's loading flag. templateType is used only in the log line.
 */
package com.evteno.yanpp.ui.activity.ai

import android.util.Log
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
import com.hjq.http.listener.HttpCallback
import okhttp3.Call

class AiVideoHomeActivityTemplateListCallback(
    private val activity: AiVideoHomeActivity,
    private val templateType: String
) : HttpCallback<HttpData<List<AppApi.VideoTemplateListApi.VideoTemplateBean>>>(activity) {

    override fun onSucceed(data: HttpData<List<AppApi.VideoTemplateListApi.VideoTemplateBean>>?) {
        Log.d("AiVideoHomeActivity", "VideoTemplateListApi($templateType)返回数据: ${data?.data}")
        data?.data?.let {
            activity.templateList = it
        } ?: run {
            activity.templateList = emptyList()
        }
        activity.isLoading = false
    }

    override fun onFail(e: Exception?) {
        activity.toast("加载模板失败: ${e?.message}")
        activity.isLoading = false
    }

    /**
     * onStart and onEnd are overridden with empty bodies that do not call super, so the base
     * class's handling for them does not run.
     */
    override fun onEnd(call: Call) {
    }

    override fun onStart(call: Call) {
    }
}
