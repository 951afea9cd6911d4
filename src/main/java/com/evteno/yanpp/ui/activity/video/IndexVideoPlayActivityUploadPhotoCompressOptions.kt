/*
 * Configures the photo-upload compressor builder: scale mode 3, with the builder's
 * ignore-if-smaller option turned on.
 */
package com.evteno.yanpp.ui.activity.video

import me.shouheng.compress.ConcreteBuilder

internal object IndexVideoPlayActivityUploadPhotoCompressOptions : Function1<ConcreteBuilder, Unit> {
    override fun invoke(concrete: ConcreteBuilder) {
        concrete.withScaleMode(3)
        concrete.withIgnoreIfSmaller(true)
    }
}
