/*
 * Supplies creation extras for the login view model. The caller's producer is used when present
 * and non-null; otherwise the activity's default extras are used.
 */
package com.evteno.yanpp.ui.activity.user

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.functions.Function0

class AuthLoginActivityViewModelExtrasProducer(
    val extrasProducer: Function0<CreationExtras?>?,
    val activity: ComponentActivity
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return this.extrasProducer?.invoke()
            ?: this.activity.defaultViewModelCreationExtras
    }
}
