/*
 * Points a template's Fresco view at its demo_gif_image URI with auto-play, building a new
 * controller on each update call.
 */
package com.evteno.yanpp.ui.activity.ai

import com.evteno.yanpp.network.api.AppApi
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView

internal class AiVideoHomeActivityTemplateViewUpdate(
    private val template: AppApi.VideoTemplateListApi.VideoTemplateBean
) : (SimpleDraweeView) -> Unit {

    override fun invoke(view: SimpleDraweeView) {
        // Setting a fresh controller replaces whatever image the view showed, so the view always
        // shows the template it was last updated with.
        val controller = Fresco.newDraweeControllerBuilder()
            .setUri(template.demo_gif_image)
            .setAutoPlayAnimations(true)
            .build()
        view.controller = controller
    }

}
