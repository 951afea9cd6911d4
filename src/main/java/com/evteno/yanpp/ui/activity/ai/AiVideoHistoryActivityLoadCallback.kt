/*
 * Handles the first load of the video history. It replaces the list with the response and derives
 * hasMore from the current page against the total pages.
 */
package com.evteno.yanpp.ui.activity.ai

import android.util.Log
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
import com.hjq.http.listener.HttpCallback

class AiVideoHistoryActivityLoadCallback(private val activity: AiVideoHistoryActivity) :
    HttpCallback<HttpData<AppApi.GetVideoCreateLogApi.VideoHistoryResponseData>>(activity) {
    override fun onSucceed(data: HttpData<AppApi.GetVideoCreateLogApi.VideoHistoryResponseData>?) {
        Log.d("AiVideoHistoryActivity", "GetVideoCreateLogApi返回数据: ${data?.data}")
        val responseData = data?.data
        // For example, currentPage 1 and 3 pages gives hasMore true, while currentPage 1 and 1
        // page gives false.
        if (data != null && responseData != null) {
            // API返回的是VideoHistoryResponseData对象，包含list和pages字段
            activity.screenState = activity.screenState.copy(
                videoHistoryList = responseData.list,
                hasMore = activity.screenState.currentPage < responseData.pages,
                totalPages = responseData.pages
            )
            Log.d(
                "AiVideoHistoryActivity",
                "当前页: ${activity.screenState.currentPage}, 总页数: ${responseData.pages}, 还有更多: ${activity.screenState.hasMore}"
            )
        } else {
            // A missing body clears the list and stops further paging.
            activity.screenState = activity.screenState.copy(
                videoHistoryList = emptyList(),
                hasMore = false
            )
        }
        // Applied after either branch, so every successful response ends the loading state.
        activity.screenState = activity.screenState.copy(isLoading = false)
    }

    /**
     * A failure empties the list and stops paging, in addition to the toast.
     */
    override fun onFail(e: Exception?) {
        super.onFail(e)
        activity.toast("加载失败: ${e?.message}")
        activity.screenState = activity.screenState.copy(
            videoHistoryList = emptyList(),
            isLoading = false,
            hasMore = false
        )
    }
}
