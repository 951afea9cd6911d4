/*
 * Supplies the given activity's ViewModelStore, so view models are kept in that activity's store.
 */
package com.evteno.yanpp.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * viewModels 使用的 ViewModelStore
 */
class AuthLoginActivityViewModelStoreProducer(
    private val thisViewModels: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = thisViewModels.viewModelStore
}
