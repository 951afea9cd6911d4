/*
 * Supplies creation extras for activity-scoped ViewModels: the passed producer's extras if there
 * is a producer, otherwise the host activity's defaults. These are read through requireActivity,
 * which throws when the fragment is detached.
 */
package com.evteno.yanpp.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

public class VideoListFragmentActivityViewModelExtrasProducer(
            private val extrasProducer: (() -> CreationExtras)?,
            private val fragment: Fragment,
        ) : Function0<CreationExtras> {
            override fun invoke(): CreationExtras {
                return extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
            }
        }
