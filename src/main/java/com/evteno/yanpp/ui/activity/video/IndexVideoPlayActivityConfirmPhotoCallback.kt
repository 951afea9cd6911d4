/*
 * When a merge request succeeds for IndexVideoPlayActivity, this closes the bottom popup if one is
 * set and opens IndexSynthesizingActivity with the returned merge log id.
 */
package com.evteno.yanpp.ui.activity.video

import android.content.Intent

import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
import com.hjq.http.listener.HttpCallback

class IndexVideoPlayActivityConfirmPhotoCallback internal constructor(private val activity: IndexVideoPlayActivity) : HttpCallback<HttpData<AppApi.IndexVideoMergeApi.IndexVideoMergeResultBean>>(activity) {
    override fun onSucceed(result: HttpData<AppApi.IndexVideoMergeApi.IndexVideoMergeResultBean>) {
        // A reply that is not marked succeeded does nothing and shows no toast. Only onFail shows
        // a message.
        if (result.isRequestSucceed) {
            activity.mBottomPopup?.dismiss()
            activity.startActivity(Intent(activity.context, IndexSynthesizingActivity::class.java)
                    .putExtra("mergeVideoLogId", result.data?.mergeVideoLogId))
        }
    }

    override fun onFail(e: Exception?) {
        activity.toast(e?.message)
    }
}
