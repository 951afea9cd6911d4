/*
 * Album pick handler for the cartoon tab's legal notice popup. The fragment transforms the picked
 * photo inside a coroutine in the popup's lifecycle scope. Cancelling does nothing.
 */
package com.evteno.yanpp.ui.fragment

import androidx.lifecycle.lifecycleScope
import com.evteno.yanpp.ui.activity.image.ImageSelectActivity
import java.io.File
import kotlinx.coroutines.launch

class TabBarCartoonFragmentPhotoSelectListener internal constructor(
    private val popup: TabBarCartoonFragment.LegalNoticePopup,
    private val fragment: TabBarCartoonFragment
) : ImageSelectActivity.OnPhotoSelectListener {
    override fun onSelected(data: MutableList<String>) {
        // 图片选择结果回调
        popup.lifecycleScope.launch {
            // Only the first path is used, and an empty selection throws at data[0] inside the
            // coroutine.
            fragment.onTransform(File(data[0]))
        }
    }

    override fun onCancel() {

    }

}
