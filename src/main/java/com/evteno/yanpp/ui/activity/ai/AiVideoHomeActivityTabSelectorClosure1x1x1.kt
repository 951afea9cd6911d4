package com.evteno.yanpp.ui.activity.ai

internal class AiVideoHomeActivityTabSelectorClosure1x1x1(private val onTypeChange: (String) -> Unit) : () -> Unit {

    override fun invoke() {
        onTypeChange("image_to_video")
    }

}
