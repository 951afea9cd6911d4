/*
 * Receives the result of a photo upload request for the video player screen, hiding its loading
 * dialog on both success and failure.
 */
package com.evteno.yanpp.ui.activity

import com.evteno.yanpp.ui.activity.video.IndexVideoPlayActivity
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
import com.hjq.http.listener.HttpCallback

internal class UploadPhotoCallback(private val activity: IndexVideoPlayActivity) : HttpCallback<HttpData<AppApi.IndexUploadPhotoApi.IndexUploadPhotoApiResultBean>>(activity) {

    override fun onSucceed(result: HttpData<AppApi.IndexUploadPhotoApi.IndexUploadPhotoApiResultBean>) {
        super.onSucceed(result)
        activity.hideDialog()
        // A delivered reply can still be refused by the server, so only an accepted one calls
        // onGetUserUploadPhotos and a refused one shows its message.
        if (result.isRequestSucceed) {
            activity.onGetUserUploadPhotos()
        }else{
            activity.toast(result.message)
        }
    }

    override fun onFail(e: Exception?) {
        super.onFail(e)
        activity.hideDialog()
    }
}
