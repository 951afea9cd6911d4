/*
 * Click handler that forwards to generateVideo on the given activity.
 */
package com.evteno.yanpp.ui.activity.ai

internal class AiVideoCreateActivityGenerateClick(private val activity: AiVideoCreateActivity) : () -> Unit {
    override fun invoke() {
        activity.generateVideo()
    }
}
