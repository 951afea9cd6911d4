package com.evteno.yanpp.ui.activity.ai

/**
 * Adapts a per-item contentType function into the index-based form a lazy list expects, by looking
 * the item up in the given list.
 */
class AiVideoHistoryActivityItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
