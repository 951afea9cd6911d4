/*
 * Returns the host activity's default ViewModel factory when invoked. requireActivity throws when
 * the fragment is not attached to an activity.
 */
package com.evteno.yanpp.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class TabBarMineFragmentActivityViewModelFactoryProducer(
    private val thisActivityViewModels: Fragment
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        return thisActivityViewModels.requireActivity().defaultViewModelProviderFactory
    }
}
