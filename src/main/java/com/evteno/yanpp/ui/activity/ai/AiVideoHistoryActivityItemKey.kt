/*
 * Adapts a per-item key function into an index-based key lookup over the given list.
 */
package com.evteno.yanpp.ui.activity.ai

class AiVideoHistoryActivityItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
