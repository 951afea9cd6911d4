/*
 * Handles the merge request sent after a photo is confirmed. Depending on the response code, it
 * shows a confirmation dialog, opens the synthesizing screen, or does nothing.
 */
package com.evteno.yanpp.ui.activity

import com.evteno.yanpp.ui.activity.video.IndexSynthesizingActivity
import com.evteno.yanpp.ui.activity.video.IndexVideoPlayActivity
import android.content.Intent
import com.evteno.yanpp.R
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
import com.evteno.yanpp.ui.dialog.MessageDialog
import com.hjq.http.listener.HttpCallback

// 确认照片合成回调
internal class IndexVideoPlayActivityConfirmPhotoCallback(private val activity: IndexVideoPlayActivity) : HttpCallback<HttpData<AppApi.IndexVideoMergeApi.IndexVideoMergeResultBean>>(activity) {
    override fun onSucceed(result: HttpData<AppApi.IndexVideoMergeApi.IndexVideoMergeResultBean>) {
        // Code 11 shows the server message in a confirm/cancel dialog whose buttons are handled by
        // ConfirmPhotoDialogListener, not here.
        if (result.code==11){
            MessageDialog.Builder(activity.context)
            .setTitle("系统提示")
            .setMessage(result.message)
            .setConfirm(R.string.common_confirm)
            .setCancel(R.string.common_cancel)
            .setListener(ConfirmPhotoDialogListener(
              activity
            )
            )
            .show()
        }else{

        // Code 1 closes the bottom popup if it exists and opens IndexSynthesizingActivity with
        // mergeVideoLogId, which is null when data is missing. Any other code shows nothing from
        // this override.
        if (result.isRequestSucceed) {
            // 隐藏弹窗
            activity.mBottomPopup?.dismiss()
            val intent = Intent(activity.context, IndexSynthesizingActivity::class.java)
            activity.startActivity(
                intent.putExtra(
                    "mergeVideoLogId",result.data?.mergeVideoLogId
                )
            )
        }

        }
        }
    override fun onFail(e: Exception?) {
        activity.toast(e?.message)
    }


}
