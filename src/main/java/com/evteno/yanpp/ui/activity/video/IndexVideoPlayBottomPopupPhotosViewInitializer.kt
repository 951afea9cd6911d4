/*
 * Finds the photo list in the bottom popup's views. The !! makes a missing view throw rather than
 * return null.
 */
package com.evteno.yanpp.ui.activity.video

import com.evteno.yanpp.R
import me.jingbin.library.ByRecyclerView

internal class IndexVideoPlayBottomPopupPhotosViewInitializer(private val popup: IndexVideoPlayActivity.IndexVideoPlayBottomPopup) : Function0<ByRecyclerView> {
    override fun invoke(): ByRecyclerView =popup.findViewById<ByRecyclerView?>(R.id.rv_photos)!!
}
