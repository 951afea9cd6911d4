/*
 * Lays out one history card: a square thumbnail on the left and, to its right, a row of type and
 * status badges above the description and a line joining creation time and points text. The status
 * string picks one color, used for the status text and, at 20% alpha, for its badge background.
 * The thumbnail is an ImageView hosted through AndroidView, created by the thumbnail factory and
 * filled by the thumbnail update. The two badges are label objects built and invoked inline.
 */
package com.evteno.yanpp.ui.activity.ai

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.evteno.yanpp.R
import com.evteno.yanpp.network.api.AppApi

/**
 * 处理记录卡片的内容：缩略图、类型、状态、描述与时间
 */
internal class AiVideoHistoryActivityVideoHistoryItemContent(
    private val video: AppApi.GetVideoCreateLogApi.VideoHistoryBean
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // "succeeded" and "completed" share the success color, and "failed" has its own. Any other
        // value, such as "processing" or "queued", takes the else color.
        val statusColor = when (video.status) {
            "succeeded", "completed" -> Color(0xFF4CAF50)
            "failed" -> Color(0xFFF44336)
            else -> Color(0xFFFFB74D)
        }
        Row(modifier = Modifier.padding(dimensionResource(R.dimen.dp_12))) {
            Box(
                modifier = Modifier
                    .size(dimensionResource(R.dimen.dp_80))
                    .clip(RoundedCornerShape(dimensionResource(R.dimen.dp_8)))
            ) {
                // The factory builds the view when it is first created. The update, built from
                // this record, loads the image into it.
                AndroidView(
                    factory = AiVideoHistoryActivityThumbnailFactory,
                    update = AiVideoHistoryActivityThumbnailUpdate(video)
                )
            }
            Spacer(modifier = Modifier.width(dimensionResource(R.dimen.dp_12)))
            Column {
                Row {
                    // The type badge background is the type label's RGB at alpha 0x33, with
                    // rounded corners.
                    Box(modifier = Modifier.background(Color(0x333978FF), RoundedCornerShape(dimensionResource(R.dimen.dp_4)))) {
                        // The label object is constructed and called at once, so its Text composes
                        // directly inside this badge box.
                        AiVideoHistoryActivityTypeLabel(video)()
                    }
                    Spacer(modifier = Modifier.width(dimensionResource(R.dimen.dp_8)))
                    // Example: a "failed" record gets its color for the text and the same color at
                    // alpha 0.2f behind it.
                    Box(modifier = Modifier.background(statusColor.copy(alpha = 0.2f), RoundedCornerShape(dimensionResource(R.dimen.dp_4)))) {
                        AiVideoHistoryActivityStatusLabel(video.status_text, statusColor)()
                    }
                }
                Text(
                    text = video.text_content,
                    modifier = Modifier.padding(vertical = dimensionResource(R.dimen.dp_6)),
                    color = Color.White,
                    fontSize = dimensionResource(R.dimen.sp_14).value.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // Time and points are joined with two spaces into a single gray line.
                Text(
                    text = video.createtime_text + "  " + video.points_text,
                    color = Color(0xFF999999),
                    fontSize = dimensionResource(R.dimen.sp_12).value.sp
                )
            }
        }
    }
}
