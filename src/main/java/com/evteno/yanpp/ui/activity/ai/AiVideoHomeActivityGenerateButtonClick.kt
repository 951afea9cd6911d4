/*
 * Function object that forwards each invocation to the wrapped click callback.
 */
package com.evteno.yanpp.ui.activity.ai

internal class AiVideoHomeActivityGenerateButtonClick(private val onClick: () -> Unit) : () -> Unit {

    override fun invoke() {
        onClick()
    }

}
