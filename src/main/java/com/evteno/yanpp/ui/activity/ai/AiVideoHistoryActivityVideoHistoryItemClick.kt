/*
 * Wraps a click callback as a function object that forwards each call to it unchanged.
 */
package com.evteno.yanpp.ui.activity.ai

internal class AiVideoHistoryActivityVideoHistoryItemClick(
    private val onClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onClick()
    }
}
