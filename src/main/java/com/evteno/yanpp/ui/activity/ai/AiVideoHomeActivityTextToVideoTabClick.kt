package com.evteno.yanpp.ui.activity.ai

internal class AiVideoHomeActivityTextToVideoTabClick(private val onTypeChange: (String) -> Unit) : () -> Unit {

    override fun invoke() {
        onTypeChange("text_to_video")
    }

}
