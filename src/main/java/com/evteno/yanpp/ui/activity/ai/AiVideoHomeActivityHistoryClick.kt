/*
 * Click handler that opens the history screen through its start helper, using the given context.
 */
package com.evteno.yanpp.ui.activity.ai

import android.content.Context

internal class AiVideoHomeActivityHistoryClick(private val context: Context) : () -> Unit {

    override fun invoke() {
        AiVideoHistoryActivity.start(context)
    }

}
