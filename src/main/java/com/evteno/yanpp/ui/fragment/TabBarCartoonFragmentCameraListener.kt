/*
 * Camera result handler for the cartoon tab's legal notice popup. A photo that was taken starts a
 * transform task that calls the fragment's onTransform. Camera errors are shown as a toast by the
 * popup.
 */
package com.evteno.yanpp.ui.fragment

import androidx.lifecycle.lifecycleScope
import com.evteno.yanpp.ui.activity.image.CameraActivity
import java.io.File
import kotlinx.coroutines.launch

class TabBarCartoonFragmentCameraListener internal constructor(
    private val popup: TabBarCartoonFragment.LegalNoticePopup,
    private val fragment: TabBarCartoonFragment
) : CameraActivity.OnCameraListener {
    override fun onCancel() {
        super.onCancel()
    }

    override fun onSelected(file: File) {
        // Launching in the popup's lifecycle scope ties the work to that lifecycle, so the work is
        // cancelled when the lifecycle is destroyed.
        popup.lifecycleScope.launch(
            block = TabBarCartoonFragmentTransformTask(fragment, file)
        )
    }

    override fun onError(details: String) {
        popup.toast(details)
    }

}
