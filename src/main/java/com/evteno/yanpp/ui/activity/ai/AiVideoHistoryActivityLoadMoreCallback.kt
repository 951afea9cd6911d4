/*
 * Handles a load-more response for nextPage.
 */
package com.evteno.yanpp.ui.activity.ai

import android.util.Log
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
import com.hjq.http.listener.HttpCallback

/**
 * 加载更多视频历史记录的回调
 */
class AiVideoHistoryActivityLoadMoreCallback(
    private val activity: AiVideoHistoryActivity,
    private val nextPage: Int
) : HttpCallback<HttpData<AppApi.GetVideoCreateLogApi.VideoHistoryResponseData>>(activity) {
    override fun onSucceed(result: HttpData<AppApi.GetVideoCreateLogApi.VideoHistoryResponseData>?) {
        // A page with items is appended to the existing list, and currentPage advances to
        // nextPage. For example, nextPage 2 of 2 pages gives hasMore false.
        result?.data?.let { data ->
            if (data.list.isNotEmpty()) {
                // 更新状态，显示更多数据
                val newHistoryList =
                    activity.screenState.videoHistoryList + data.list
                activity.screenState = activity.screenState.copy(
                    videoHistoryList = newHistoryList,
                    isLoadingMore = false,
                    hasMore = nextPage < data.pages,
                    currentPage = nextPage,
                    totalPages = data.pages
                )

                Log.d(
                    "AiVideoHistoryActivity",
                    "加载更多 - 当前页: $nextPage, 总页数: ${data.pages}, 还有更多: ${activity.screenState.hasMore}"
                )
            } else {
                // An empty page stops paging without advancing currentPage.
                activity.screenState = activity.screenState.copy(
                    isLoadingMore = false,
                    hasMore = false
                )
            }
        } ?: run {
            // A missing body is treated like an empty page.
            activity.screenState = activity.screenState.copy(
                isLoadingMore = false,
                hasMore = false
            )
        }
    }

    override fun onFail(e: Exception?) {
        super.onFail(e)
        activity.toast("加载更多失败: ${e?.message}")
        // Only the in-progress flag is cleared; hasMore and the list stay as they were, so a later
        // scroll can retry.
        activity.screenState = activity.screenState.copy(isLoadingMore = false)
    }
}
