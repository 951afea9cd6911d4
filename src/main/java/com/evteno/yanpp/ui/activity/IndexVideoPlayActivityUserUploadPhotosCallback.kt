/*
 * Fills the activity's photo adapter with the user's uploaded photo list on code 1, and toasts a
 * failure for any other code.
 */
package com.evteno.yanpp.ui.activity

import com.evteno.yanpp.ui.activity.video.IndexVideoPlayActivity
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
import com.hjq.http.listener.HttpCallback

internal class IndexVideoPlayActivityUserUploadPhotosCallback(private val activity: IndexVideoPlayActivity) :
    HttpCallback<HttpData<MutableList<AppApi.UserPhotoListApi.UserUploadPhoto>>>(activity) {
    override fun onSucceed(result: HttpData<MutableList<AppApi.UserPhotoListApi.UserUploadPhoto>>) {
        // 获得服务器返回的用户照片记录
        if (result.isRequestSucceed) {
            // result.data may be null when the server sends no list; it is passed to the adapter
            // as is.
            activity.mUserPhotosAdapter.setNewData(result.data)
        } else {
            activity.toast("获取照片失败")
        }
    }

    /**
     * Adds nothing to HttpCallback's own failure handling.
     */
    override fun onFail(e: Exception?) {
        super.onFail(e)
    }
}
