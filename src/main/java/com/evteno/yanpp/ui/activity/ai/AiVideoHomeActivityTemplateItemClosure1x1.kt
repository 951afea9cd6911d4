package com.evteno.yanpp.ui.activity.ai

internal class AiVideoHomeActivityTemplateItemClosure1x1(private val onClick: () -> Unit) : () -> Unit {

    override fun invoke() {
        onClick()
    }

}
