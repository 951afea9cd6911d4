/*
 * Posts the points quote request for the given type, duration and resolution.
 * GetRequiredPointsCallback handles the response and updates requiredPoints.
 */
package com.evteno.yanpp.ui.activity.ai

import com.evteno.yanpp.network.api.AppApi
import com.hjq.http.EasyHttp

import kotlinx.coroutines.CoroutineScope

internal class AiVideoCreateActivityRequiredPointsRequest(
    private val type: String,
    private val duration: String,
    private val resolution: String,
    private val activity: AiVideoCreateActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val api = AppApi.GetVideoPointsApi().setType(type).setDuration(duration).setResolution(resolution)
        // The type is read live from the activity here, not from the captured type, so the ratio
        // follows whatever mode is current when the request runs.
        if (activity.currentCreateType == "text_video") {
            api.setAspectRatio(activity.currentRatio)
        }
        EasyHttp.post(activity).api(api).request(GetRequiredPointsCallback(activity))
    }
}
