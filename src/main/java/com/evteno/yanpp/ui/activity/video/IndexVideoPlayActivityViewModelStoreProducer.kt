/*
 * Hands out the activity's own ViewModelStore, so ViewModels obtained through it are scoped to
 * that activity.
 */
package com.evteno.yanpp.ui.activity.video

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class IndexVideoPlayActivityViewModelStoreProducer(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
