/*
 * Downloads an image URL into a new file in the app cache and returns it, or returns null on any
 * exception. It is run through withContext(Dispatchers.IO) by downloadImageToFile, so the blocking
 * network and file work stays off the main thread.
 */
package com.evteno.yanpp.ui.activity.ai

import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.net.URL

import kotlinx.coroutines.CoroutineScope

internal class AiVideoCreateActivityDownloadImageTask(
    private val imageUrl: String,
    private val activity: AiVideoCreateActivity
) : suspend (CoroutineScope) -> File? {
    override suspend fun invoke(scope: CoroutineScope): File? {
        return try {
            val url = URL(imageUrl)
            val connection = url.openConnection()
            connection.connect()

            // Extension is taken from the last path segment, defaulting to "jpg"
            val fileName = "template_${System.currentTimeMillis()}.${imageUrl.substringAfterLast("/").substringAfterLast(".", "jpg")}"
            // The timestamped name gives each download its own file rather than overwriting an
            // earlier one.
            val file = File(activity.cacheDir, fileName)
            val inputStream = connection.getInputStream()

            // Both streams are closed by use even when copying throws. The exception then reaches
            // the catch below and yields null.
            inputStream.use { input ->
                FileOutputStream(file).use { output ->
                    input.copyTo(output)
                }
            }

            Log.d("AiVideoCreateActivity", "Downloaded template image to: ${file.absolutePath}")
            file
        } catch (e: Exception) {
            Log.e("AiVideoCreateActivity", "Error downloading image: $imageUrl", e)
            null
        }
    }
}
