/*
 * Watches the lazy list's layout and calls loadMoreVideoHistory when scrolling nears the end. The
 * loading, paging and list values are the ones passed in at construction, not live reads.
 */
package com.evteno.yanpp.ui.activity.ai

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow

import com.evteno.yanpp.network.api.AppApi

import kotlinx.coroutines.CoroutineScope

internal class AiVideoHistoryActivityLoadMoreTrigger(
    private val listState: LazyListState,
    private val isLoadingMore: Boolean,
    private val hasMore: Boolean,
    private val videoList: List<AppApi.GetVideoCreateLogApi.VideoHistoryBean>,
    private val activity: AiVideoHistoryActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Emits true once the last visible item is within two items of the end of the list
        snapshotFlow {
            val layoutInfo = listState.layoutInfo
            val totalItemsCount = layoutInfo.totalItemsCount
            // For example, with 10 items and the last visible index at 8, 8 >= 8 is true and a
            // load is requested.
            val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // snapshotFlow emits only when this result changes, so staying near the end does not
            // trigger repeated loads.
            lastVisibleIndex >= totalItemsCount - 2
        }.collect { shouldLoadMore ->
            if (shouldLoadMore && !isLoadingMore && hasMore && videoList.isNotEmpty()) {
                activity.loadMoreVideoHistory()
            }
        }
    }
}
