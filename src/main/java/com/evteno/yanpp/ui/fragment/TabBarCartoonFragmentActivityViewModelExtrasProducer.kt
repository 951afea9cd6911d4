/*
 * Supplies creation extras from the fragment's host activity: the producer's result when it is
 * non-null, otherwise the activity's defaults. requireActivity throws when the fragment is
 * detached.
 */
package com.evteno.yanpp.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class TabBarCartoonFragmentActivityViewModelExtrasProducer(private val extrasProducer: (() -> CreationExtras?)?, private val fragment: Fragment) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: fragment.requireActivity().defaultViewModelCreationExtras
}
