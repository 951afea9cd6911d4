package com.evteno.yanpp.ui.activity.ai

import android.content.Context

internal class AiVideoHomeActivityTopBarClosure1x2(private val context: Context) : () -> Unit {

    override fun invoke() {
        AiVideoHistoryActivity.Companion.start(this.context)
    }

}
