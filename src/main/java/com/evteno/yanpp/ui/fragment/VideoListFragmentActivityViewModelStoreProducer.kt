/*
 * Returns the host activity's ViewModelStore, so a ViewModel obtained through it is shared with
 * anything else that uses the activity's store.
 */
package com.evteno.yanpp.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

public class VideoListFragmentActivityViewModelStoreProducer(
            private val fragment: Fragment,
        ) : Function0<ViewModelStore> {
            override fun invoke(): ViewModelStore {
                return fragment.requireActivity().viewModelStore
            }
        }
