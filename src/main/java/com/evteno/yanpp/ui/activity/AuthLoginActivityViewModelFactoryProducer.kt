/*
 * Supplies the given activity's default ViewModelProvider.Factory each time it is invoked, for use
 * as a viewModels factory producer.
 */
package com.evteno.yanpp.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * viewModels 默认的 ViewModelProvider.Factory
 */
class AuthLoginActivityViewModelFactoryProducer(
    private val thisViewModels: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = thisViewModels.defaultViewModelProviderFactory
}
