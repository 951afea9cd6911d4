/*
 * Puts the user's uploaded photos from the reply into the activity's photo adapter, replacing what
 * it held. A reply that is not marked succeeded shows a toast instead.
 */
package com.evteno.yanpp.ui.activity.video

import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
import com.hjq.http.listener.HttpCallback

class IndexVideoPlayActivityUserUploadPhotosCallback internal constructor(private val activity: IndexVideoPlayActivity) : HttpCallback<HttpData<List<AppApi.UserPhotoListApi.UserUploadPhoto>>>(activity) {
    override fun onSucceed(result: HttpData<List<AppApi.UserPhotoListApi.UserUploadPhoto>>) {
        if (result.isRequestSucceed) {
            activity.mUserPhotosAdapter.setNewData(result.data)
        } else {
            activity.toast("获取照片失败")
        }
    }

    /**
     * Network failures are left entirely to the base callback.
     */
    override fun onFail(e: Exception?) {
        super.onFail(e)
    }
}
