/*
 * Shows the record's type text in a fixed accent color. The card content places it inside a
 * background box that uses the same RGB at a lower alpha.
 */
package com.evteno.yanpp.ui.activity.ai

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.sp

import com.evteno.yanpp.R
import com.evteno.yanpp.network.api.AppApi

internal class AiVideoHistoryActivityTypeLabel(
    private val video: AppApi.GetVideoCreateLogApi.VideoHistoryBean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A null type_text falls back to a fixed default string. The horizontal padding uses dp_6,
        // against dp_8 in the status label.
        Text(
            text = video.type_text ?: "AI视频",
            modifier = Modifier.padding(
                horizontal = dimensionResource(R.dimen.dp_6),
                vertical = dimensionResource(R.dimen.dp_2)
            ),
            color = Color(0xFF3978FF),
            fontSize = dimensionResource(R.dimen.sp_10).value.sp
        )
    }
}
