/*
 * Returns the activity's default view-model factory, read on each call, for building the login
 * view model.
 */
package com.evteno.yanpp.ui.activity.user

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.functions.Function0

class AuthLoginActivityViewModelFactoryProducer(val activity: ComponentActivity) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return this.activity.defaultViewModelProviderFactory
    }
}
