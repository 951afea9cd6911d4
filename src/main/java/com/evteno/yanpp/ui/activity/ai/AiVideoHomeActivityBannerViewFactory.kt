package com.evteno.yanpp.ui.activity.ai

import android.content.Context
import com.evteno.yanpp.R
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView

internal object AiVideoHomeActivityBannerViewFactory : (Context) -> SimpleDraweeView {

    override fun invoke(context: Context): SimpleDraweeView {
        val draweeView = SimpleDraweeView(context)
        // The URI is built from the drawable's resource id. The controller is set only here, since
        // this factory has no matching update step.
        val controller = Fresco.newDraweeControllerBuilder()
            .setUri("res:///${R.drawable.ai_video_banner}")
            .setAutoPlayAnimations(true)
            .build()
        draweeView.controller = controller
        return draweeView
    }

}
