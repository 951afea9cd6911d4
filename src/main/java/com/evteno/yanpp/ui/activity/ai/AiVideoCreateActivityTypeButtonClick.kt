/*
 * Click handler that runs the wrapped callback.
 */
package com.evteno.yanpp.ui.activity.ai

internal class AiVideoCreateActivityTypeButtonClick(private val onClick: () -> Unit) : () -> Unit {
    override fun invoke() {
        onClick()
    }
}
