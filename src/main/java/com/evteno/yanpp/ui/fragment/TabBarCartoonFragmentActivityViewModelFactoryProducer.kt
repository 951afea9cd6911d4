/*
 * Returns the host activity's default ViewModel factory when invoked. requireActivity throws when
 * the fragment has no activity.
 */
package com.evteno.yanpp.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class TabBarCartoonFragmentActivityViewModelFactoryProducer(private val fragment: Fragment) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory =
        fragment.requireActivity().defaultViewModelProviderFactory
}
