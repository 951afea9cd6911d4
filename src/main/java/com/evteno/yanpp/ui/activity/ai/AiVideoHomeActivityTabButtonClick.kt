/*
 * Forwards each invocation to the wrapped callback, so a tab button can take this function object.
 */
package com.evteno.yanpp.ui.activity.ai

internal class AiVideoHomeActivityTabButtonClick(private val onClick: () -> Unit) : () -> Unit {

    override fun invoke() {
        onClick()
    }

}
