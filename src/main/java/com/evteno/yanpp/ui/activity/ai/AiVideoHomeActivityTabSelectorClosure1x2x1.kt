package com.evteno.yanpp.ui.activity.ai

internal class AiVideoHomeActivityTabSelectorClosure1x2x1(private val onTypeChange: (String) -> Unit) : () -> Unit {

    override fun invoke() {
        onTypeChange("text_to_video")
    }

}
