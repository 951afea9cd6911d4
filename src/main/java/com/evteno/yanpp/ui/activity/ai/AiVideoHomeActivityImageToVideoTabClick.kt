/*
 * Tab click that passes the fixed type string "image_to_video" to the type-change callback.
 */
package com.evteno.yanpp.ui.activity.ai

internal class AiVideoHomeActivityImageToVideoTabClick(private val onTypeChange: (String) -> Unit) : () -> Unit {

    override fun invoke() {
        onTypeChange("image_to_video")
    }

}
