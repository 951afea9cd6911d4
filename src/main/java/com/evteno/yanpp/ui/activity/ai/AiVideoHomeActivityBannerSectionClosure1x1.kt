package com.evteno.yanpp.ui.activity.ai

import android.content.Context
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView

internal object AiVideoHomeActivityBannerSectionClosure1x1 : (Context) -> SimpleDraweeView {

    override fun invoke(context: Context): SimpleDraweeView {
        val draweeView = SimpleDraweeView(context)
        val controller = Fresco.newDraweeControllerBuilder()
            .setUri("res:///2131230808")
            .setAutoPlayAnimations(true)
            .build()
        draweeView.controller = controller
        return draweeView
    }

}
