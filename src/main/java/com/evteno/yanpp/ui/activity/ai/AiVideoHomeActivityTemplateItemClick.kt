/*
 * Wraps a click callback so each call to this object is forwarded unchanged.
 */
package com.evteno.yanpp.ui.activity.ai

internal class AiVideoHomeActivityTemplateItemClick(private val onClick: () -> Unit) : () -> Unit {

    override fun invoke() {
        onClick()
    }

}
