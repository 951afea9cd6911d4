/*
 * Supplies the activity's default ViewModel factory, reading it when invoked rather than at
 * construction.
 */
package com.evteno.yanpp.ui.activity.video

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class IndexVideoPlayActivityViewModelFactoryProducer(private val activity: ComponentActivity) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
