/*
 * Content-type function that returns null for every item, so all list items share one content
 * type.
 */
package com.evteno.yanpp.ui.activity.ai

object AiVideoHistoryActivityNullContentType : (Any?) -> Void? {
    override fun invoke(value: Any?): Void? = null
}
