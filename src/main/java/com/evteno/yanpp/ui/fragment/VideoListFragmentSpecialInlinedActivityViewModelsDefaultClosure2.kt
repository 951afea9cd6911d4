package com.evteno.yanpp.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

public class VideoListFragmentSpecialInlinedActivityViewModelsDefaultClosure2(
            private val extrasProducer: (() -> CreationExtras)?,
            private val fragment: Fragment,
        ) : Function0<CreationExtras> {
            override fun invoke(): CreationExtras {
                val invoke = extrasProducer?.invoke()
                if (invoke != null) return invoke
                val requireActivity = fragment.requireActivity()
                return requireActivity.defaultViewModelCreationExtras
            }
        }
