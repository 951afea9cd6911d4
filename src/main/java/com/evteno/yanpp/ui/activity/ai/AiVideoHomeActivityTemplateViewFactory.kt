/*
 * Creates a bare Fresco view for a template. The image is attached later by the template update
 * step.
 */
package com.evteno.yanpp.ui.activity.ai

import android.content.Context
import com.facebook.drawee.view.SimpleDraweeView

internal object AiVideoHomeActivityTemplateViewFactory : (Context) -> SimpleDraweeView {

    override fun invoke(context: Context): SimpleDraweeView {
        return SimpleDraweeView(context)
    }

}
