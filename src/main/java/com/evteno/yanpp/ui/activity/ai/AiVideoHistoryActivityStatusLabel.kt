/*
 * Renders a record's status as small medium-weight text in the color chosen by the caller. The
 * card content supplies both the text and the color, and draws the tinted background box around
 * the label.
 */
package com.evteno.yanpp.ui.activity.ai

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.evteno.yanpp.R

internal class AiVideoHistoryActivityStatusLabel(
    private val statusText: String,
    private val statusColor: Color
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The font size reads a dimension resource and reuses its raw number as sp, so the
        // resource's value directly sets the text size.
        Text(
            text = statusText,
            modifier = Modifier.padding(
                horizontal = dimensionResource(R.dimen.dp_8),
                vertical = dimensionResource(R.dimen.dp_2)
            ),
            color = statusColor,
            fontSize = dimensionResource(R.dimen.sp_10).value.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
