package com.evteno.yanpp.ui.activity.ai

internal class AiVideoCreateActivityBottomFixedSectionClosure1x1x2x1(private val activity: AiVideoCreateActivity) : () -> Unit {
    override fun invoke() {
        activity.generateVideo()
    }
}
