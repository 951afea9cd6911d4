/*
 * Supplies ViewModel creation extras for the activity: the given producer's extras when a producer
 * is passed, otherwise the activity's defaults.
 */
package com.evteno.yanpp.ui.activity.video

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class IndexVideoPlayActivityViewModelExtrasProducer(private val extrasProducer: (() -> CreationExtras)?, private val activity: ComponentActivity) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
