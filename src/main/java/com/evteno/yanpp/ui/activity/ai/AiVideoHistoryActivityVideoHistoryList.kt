/*
 * Builds the scrolling history list from values the caller passes in: the list state, the loaded
 * records, and the loading-more and has-more flags. Each record becomes one item drawn by the
 * list-item class. A loading footer and an end-of-data footer may follow. The LazyListState
 * belongs to the caller, so the caller can watch the scroll position from outside this composable.
 */
package com.evteno.yanpp.ui.activity.ai

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.evteno.yanpp.R
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.ui.theme.AppTextStyles

/**
 * activity is handed to each list item, which uses it to draw the card and to handle clicks.
 */
internal class AiVideoHistoryActivityVideoHistoryList(
    private val listState: LazyListState,
    private val videoList: List<AppApi.GetVideoCreateLogApi.VideoHistoryBean>,
    private val isLoadingMore: Boolean,
    private val hasMore: Boolean,
    private val activity: AiVideoHistoryActivity,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // contentPadding insets the whole list on every side. spacedBy puts gaps only between
        // items, and the footers count as items.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(dimensionResource(id = R.dimen.dp_16)),
            verticalArrangement = Arrangement.spacedBy(
                dimensionResource(
                    id = R.dimen.dp_12
                )
            )
        ) {
            // 视频列表项
            items(
                count = videoList.size,
                key = null,
                contentType = AiVideoHistoryActivityItemContentType(
                    AiVideoHistoryActivityNullContentType,
                    videoList
                ),
            ) {
                // A new list-item object is made for each index and called with the item scope. It
                // reads videoList[index], so the count above must come from this same list.
                AiVideoHistoryActivityVideoHistoryListItem(
                    videoList,
                    activity
                )(this, it)
            }

            // 加载更多指示器
            if (isLoadingMore) {
                // The loading footer is added only while isLoadingMore is true, so it always sits
                // after the last record.
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = dimensionResource(id = R.dimen.dp_16)),
                        contentAlignment = Alignment.Center
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(24.dp),
                                strokeWidth = 2.dp
                            )
                            Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.dp_8)))
                            Text(
                                text = "加载更多...",
                                style = AppTextStyles.text_666666_sp_16
                            )
                        }
                    }
                }
            }

            // 没有更多数据提示
            if (!hasMore && videoList.isNotEmpty()) {
                // The end-of-data footer needs no further pages and at least one record. An empty
                // list shows neither records nor this footer. The two footer conditions are
                // independent, so both footers can show at once.
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = dimensionResource(id = R.dimen.dp_16)),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "没有更多数据了",
                            style = AppTextStyles.text_999999_sp_16
                        )
                    }
                }
            }
        }
    }
}
