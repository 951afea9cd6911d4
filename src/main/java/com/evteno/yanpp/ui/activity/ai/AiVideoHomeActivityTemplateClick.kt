/*
 * Opens the create screen for a tapped template, passing the template's own template_type together
 * with the template itself, not the home screen's selected tab.
 */
package com.evteno.yanpp.ui.activity.ai

import android.content.Context
import com.evteno.yanpp.network.api.AppApi

/**
 * 点击模板：带着模板进入创作页
 */
internal class AiVideoHomeActivityTemplateClick(
    private val context: Context,
    private val template: AppApi.VideoTemplateListApi.VideoTemplateBean
) : () -> Unit {

    override fun invoke() {
        AiVideoCreateActivity.start(context, template.template_type, template)
    }
}
