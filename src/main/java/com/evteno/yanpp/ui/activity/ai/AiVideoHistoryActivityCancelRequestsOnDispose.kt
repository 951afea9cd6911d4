/*
 * Returned from a DisposableEffect so that, when the effect leaves composition, all EasyHttp
 * requests tagged with the history activity are cancelled.
 */
package com.evteno.yanpp.ui.activity.ai

import androidx.compose.runtime.DisposableEffectResult

import com.hjq.http.EasyHttp

class AiVideoHistoryActivityCancelRequestsOnDispose(
    private val activity: AiVideoHistoryActivity
) : DisposableEffectResult {
    override fun dispose() {
        EasyHttp.cancel(activity)
    }
}
