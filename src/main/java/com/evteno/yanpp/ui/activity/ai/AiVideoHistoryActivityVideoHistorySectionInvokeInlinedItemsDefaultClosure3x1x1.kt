package com.evteno.yanpp.ui.activity.ai

object AiVideoHistoryActivityVideoHistorySectionInvokeInlinedItemsDefaultClosure3x1x1 : (Any?) -> Void? {
    override fun invoke(value: Any?): Void? = null
}
