/*
 * Finds the take-photo card in the bottom popup's views. The !! makes a missing view throw instead
 * of returning null.
 */
package com.evteno.yanpp.ui.activity.video

import androidx.cardview.widget.CardView
import com.evteno.yanpp.R

internal class IndexVideoPlayBottomPopupTakePhotoViewInitializer(private val popup: IndexVideoPlayActivity.IndexVideoPlayBottomPopup) : Function0<CardView> {
    override fun invoke(): CardView =popup.findViewById<CardView?>(R.id.cv_take_photo)!!
}
