/*
 * Lazy-list item that wraps the activity's tab selector in a padded box with a solid background.
 * On a selection, it writes the new type back to the activity and reloads the templates for it.
 */
package com.evteno.yanpp.ui.activity.ai

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import com.evteno.yanpp.R

/**
 * 吸顶的选项卡：切换类型后重新加载模板
 */
internal class AiVideoHomeActivityTabSelectorItem(
    private val activity: AiVideoHomeActivity
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Box(modifier = Modifier.background(Color(0xFF19181E)).padding(vertical = dimensionResource(R.dimen.dp_8))) {
            activity.TabSelector(activity.currentTemplateType) { type ->
                if (type != activity.currentTemplateType) {
                    // Picking the tab that is already current is ignored, so no duplicate load
                    // starts. The type is stored before the load, so later reads, such as the
                    // banner's click, already see it.
                    activity.currentTemplateType = type
                    activity.loadVideoTemplateList(type)
                }
            }
        }
    }
}
