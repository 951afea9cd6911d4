/*
 * Draws one row of the template grid from template lists already split into chunks. Each template
 * gets an equal-weight box, so the templates share the row width. Each box shows the activity's
 * template item, wired to a click that opens the create screen with that template.
 */
package com.evteno.yanpp.ui.activity.ai

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.evteno.yanpp.R
import com.evteno.yanpp.network.api.AppApi

internal class AiVideoHomeActivityTemplateRowItem(
    private val chunkedTemplates: List<List<AppApi.VideoTemplateListApi.VideoTemplateBean>>,
    private val activity: AiVideoHomeActivity,
    private val context: Context
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The lazy-list index selects a chunk, and the chunk size chosen by the caller decides how
        // many templates share a row.
        val rowTemplates = chunkedTemplates[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = dimensionResource(R.dimen.dp_8),
                    vertical = dimensionResource(R.dimen.dp_4)
                ),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.dp_8))
        ) {
            // Example: with chunks of two, a last chunk of one gets a weight-1 box plus a weight-1
            // spacer, so the lone template takes half the width, as in full rows.
            for (bean in rowTemplates) {
                Box(modifier = Modifier.weight(1f)) {
                    activity.TemplateItem(bean, AiVideoHomeActivityTemplateClick(context, bean))
                }
            }
            // A lone template in the last row keeps the same width as the others
            if (rowTemplates.size == 1) {
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }

}
