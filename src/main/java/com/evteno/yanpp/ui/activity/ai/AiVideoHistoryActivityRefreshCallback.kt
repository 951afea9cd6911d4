/*
 * Handles a pull-to-refresh response. It replaces the list and clears both the refreshing and
 * load-more flags.
 */
package com.evteno.yanpp.ui.activity.ai

import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
import com.hjq.http.listener.HttpCallback

class AiVideoHistoryActivityRefreshCallback(private val activity: AiVideoHistoryActivity) :
    HttpCallback<HttpData<AppApi.GetVideoCreateLogApi.VideoHistoryResponseData>>(activity) {
    override fun onSucceed(data: HttpData<AppApi.GetVideoCreateLogApi.VideoHistoryResponseData>?) {
        val responseData = data?.data
        // hasMore uses the existing currentPage, which this callback does not reset.
        if (data != null && responseData != null) {
            // API返回的是VideoHistoryResponseData对象，包含list和pages字段
            activity.screenState = activity.screenState.copy(
                videoHistoryList = responseData.list,
                isLoadingMore = false, isRefreshing = false, // 恢复 LoadingMore 状态
                hasMore = activity.screenState.currentPage < responseData.pages,
                totalPages = responseData.pages
            )
            // Only a successful body shows the confirmation message.
            activity.toast("刷新成功")
        } else {
            activity.screenState = activity.screenState.copy(
                videoHistoryList = emptyList(),
                isLoadingMore = false, isRefreshing = false, // 恢复 LoadingMore 状态
                hasMore = false
            )
        }
    }

    /**
     * A failure keeps the current list and only clears the progress flags.
     */
    override fun onFail(e: Exception?) {
        super.onFail(e)
        activity.toast("刷新失败: ${e?.message}")
        activity.screenState = activity.screenState.copy(isLoadingMore = false, isRefreshing = false) // 恢复 LoadingMore 状态
    }
}
