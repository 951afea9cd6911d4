/*
 * Supplies CreationExtras for a viewModels lookup: the given producer's extras when one is passed,
 * otherwise the activity's default extras.
 */
package com.evteno.yanpp.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * viewModels 的 CreationExtras，未提供时使用界面默认值
 */
class AuthLoginActivityViewModelExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val thisViewModels: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: thisViewModels.defaultViewModelCreationExtras
}
