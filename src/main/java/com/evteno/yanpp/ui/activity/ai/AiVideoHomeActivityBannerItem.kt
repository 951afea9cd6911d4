/*
 * Lazy-list item that draws the activity's banner section. When its action fires, it opens the
 * create screen with the activity's current template type and no template.
 */
package com.evteno.yanpp.ui.activity.ai

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * 轮播图：立即生成进入创作页
 */
internal class AiVideoHomeActivityBannerItem(
    private val activity: AiVideoHomeActivity,
    private val context: Context
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        activity.BannerSection {
            // currentTemplateType is read at click time, so it reflects any tab change made after
            // this item composed.
            AiVideoCreateActivity.start(context, activity.currentTemplateType, null)
        }
    }
}
