/*
 * Supplies creation extras from the host activity: the producer's result when it gives one,
 * otherwise the activity's defaults. requireActivity throws when the fragment is not attached.
 */
package com.evteno.yanpp.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class TabBarMineFragmentActivityViewModelExtrasProducer(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val thisActivityViewModels: Fragment
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke()
            ?: thisActivityViewModels.requireActivity().defaultViewModelCreationExtras
    }
}
