/*
 * Supplies CreationExtras for a viewModels lookup: the given producer's extras if one exists,
 * otherwise the activity's default extras.
 */
package com.evteno.yanpp.ui.activity

import com.evteno.yanpp.ui.activity.video.IndexVideoPlayActivity
import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class IndexVideoPlayActivityViewModelExtrasProducer(private val extrasProducer: (() -> CreationExtras)?,private val activity: ComponentActivity) :
    Function0<CreationExtras> {
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
