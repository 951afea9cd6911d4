/*
 * Supplies the given activity's ViewModelStore on every call, so view models live in that
 * activity's store.
 */
package com.evteno.yanpp.ui.activity

import com.evteno.yanpp.ui.activity.video.IndexVideoPlayActivity
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class IndexVideoPlayActivityViewModelStoreProducer(
    private val activity: ComponentActivity,
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
