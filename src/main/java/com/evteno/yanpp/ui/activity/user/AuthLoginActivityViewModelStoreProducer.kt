/*
 * Returns the activity's ViewModelStore, so view models stored through it live as long as that
 * activity.
 */
package com.evteno.yanpp.ui.activity.user

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.functions.Function0

class AuthLoginActivityViewModelStoreProducer(val activity: ComponentActivity) :
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return this.activity.viewModelStore
    }
}
