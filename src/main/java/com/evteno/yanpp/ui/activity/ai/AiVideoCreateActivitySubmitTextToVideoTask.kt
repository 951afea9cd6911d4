package com.evteno.yanpp.ui.activity.ai

import com.evteno.yanpp.network.api.AppApi
import com.hjq.http.EasyHttp

import kotlinx.coroutines.CoroutineScope

/**
 * Logic to submit text-to-video task.
 */
internal class AiVideoCreateActivitySubmitTextToVideoTask(
    private val prompt: String,
    private val activity: AiVideoCreateActivity,
    private val resolution: String,
    private val duration: String
) : suspend (CoroutineScope) -> Unit {

    /**
     * The ratio is read from the activity at run time. Resolution and duration were captured at
     * tap time.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val api = AppApi.TextToVideoApi()
            .setText(prompt)
            .setRatio(activity.currentRatio)
            .setResolution(resolution)
            .setDuration(duration)
            .setPoints(activity.requiredPoints.toString())

        // Only send templateId if using template and NOT random mode
        if (activity.selectedTemplate != null && !activity.isRandomPrompt) {
            // Only use template ID if the prompt hasn't been edited
            if (activity.promptText == activity.selectedTemplate!!.fixed_script) {
                 // For example, with fixed_script "a cat" and an unchanged prompt "a cat", the id
                 // is sent. Any edit or random pick sends the text alone.
                 api.setTemplateId(activity.selectedTemplate!!.id.toString())
            }
        }

        EasyHttp.post(activity)
            .api(api)
            .request(TextToVideoCallback(activity))
    }
}
