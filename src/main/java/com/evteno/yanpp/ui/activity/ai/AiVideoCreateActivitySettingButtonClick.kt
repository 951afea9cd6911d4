package com.evteno.yanpp.ui.activity.ai

internal class AiVideoCreateActivitySettingButtonClick(private val onClick: () -> Unit) : () -> Unit {
    /**
     * Only forwards the tap. The check for an already selected option is in SettingRow.
     */
    override fun invoke() {
        onClick()
    }
}
