/*
 * Supplies the given activity's default ViewModelProvider.Factory on every call, as a factory
 * producer for viewModels.
 */
package com.evteno.yanpp.ui.activity

import com.evteno.yanpp.ui.activity.video.IndexVideoPlayActivity
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class IndexVideoPlayActivityViewModelFactoryProducer(private val activity: ComponentActivity) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
