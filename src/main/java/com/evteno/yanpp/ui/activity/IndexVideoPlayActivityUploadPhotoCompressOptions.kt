/*
 * Configures the compressor builder it is given, with scale mode 3 and ignore-if-smaller turned
 * on.
 */
package com.evteno.yanpp.ui.activity

import com.evteno.yanpp.ui.activity.video.IndexVideoPlayActivity
import me.shouheng.compress.ConcreteBuilder

internal object IndexVideoPlayActivityUploadPhotoCompressOptions : (ConcreteBuilder) -> Unit {
    override fun invoke(it: ConcreteBuilder) {
        it.withScaleMode(3)
        it.withIgnoreIfSmaller(true)
    }
}
