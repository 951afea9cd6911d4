/*
 * Builds and posts the image-to-video request from the captured prompt, resolution and duration
 * plus the activity's current points, photo and template. The image source is chosen in order: the
 * picked photo, then the template's downloaded demo image, then the template id.
 */
package com.evteno.yanpp.ui.activity.ai

import android.util.Log

import com.evteno.yanpp.network.api.AppApi
import com.hjq.http.EasyHttp

import java.io.File

import kotlinx.coroutines.CoroutineScope

/**
 * Logic to submit image-to-video task.
 */
internal class AiVideoCreateActivitySubmitImageToVideoTask(
    private val prompt: String,
    private val resolution: String,
    private val duration: String,
    private val activity: AiVideoCreateActivity
) : suspend (CoroutineScope) -> Unit {

    /**
     * requiredPoints is read when the task runs, not when it was created.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val api = AppApi.ImageToVideoApi()
            .setText(prompt)
            .setResolution(resolution)
            .setDuration(duration)
            .setPoints(activity.requiredPoints.toString())

        // This has no else branch: with neither a photo nor a template, the request carries no
        // image. generateVideo blocks that case in image mode.
        when {
            activity.uploadedImageFile != null -> {
                api.setFile(activity.uploadedImageFile!!)
            }
            activity.selectedTemplate != null -> {
                var imageFile: File? = null

                // When the prompt differs from the template's fixed script, the template's
                // demo image is downloaded and sent as the source image
                if (activity.promptText != activity.selectedTemplate!!.fixed_script && !activity.selectedTemplate!!.demo_image.isNullOrEmpty()) {
                    // downloadImageToFile already returns null on failure; this catch covers
                    // anything else it throws.
                    imageFile = try {
                        activity.downloadImageToFile(activity.selectedTemplate!!.demo_image)
                    } catch (e: Exception) {
                        Log.e("AiVideoCreateActivity", "Failed to download demo_image", e)
                        null
                    }
                }

                // An unchanged prompt (equal to fixed_script) never downloads, so it always ends
                // here with the template id.
                if (imageFile != null) {
                    api.setFile(imageFile)
                } else {
                    // No image available: fall back to the template id
                    api.setTemplateId(activity.selectedTemplate!!.id.toString())
                }
            }
        }

        EasyHttp.post(activity)
            .api(api)
            .request(AiVideoCreateActivityImageToVideoCallback(activity))
    }
}
