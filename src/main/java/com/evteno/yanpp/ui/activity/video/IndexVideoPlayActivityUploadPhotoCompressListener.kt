/*
 * Takes the compressed photo from the compression library and uploads it for
 * IndexVideoPlayActivity. The file's bytes are base64-encoded into a data URI that uses the mime
 * type given at construction, and the URI is posted through EasyHttp. When the reply succeeds, the
 * activity reloads the user's uploaded photos. The upload reply, the upload failure and the
 * compression error each hide the activity's loading dialog.
 */
package com.evteno.yanpp.ui.activity.video

import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback

import java.io.File

import me.shouheng.compress.listener.CompressListener

class IndexVideoPlayActivityUploadPhotoCompressListener internal constructor(private val mimetype: String?, private val activity: IndexVideoPlayActivity) : CompressListener {
    override fun onStart() {}

    override fun onSuccess(result: File) {
        FileUtils.getSize(result)
        // The whole compressed file is read into memory at once. Despite the name, this holds the
        // file's bytes, not a size.
        val originSizeBytes = FileIOUtils.readFile2BytesByStream(result)
        // Upload the compressed photo as a base64 data URI
        val content = "data:${mimetype};base64,${EncodeUtils.base64Encode2String(originSizeBytes)}"
        EasyHttp.post(activity)
                .api(AppApi.IndexUploadPhotoApi()
                        .setContent(content))
                .request(object : HttpCallback<HttpData<AppApi.IndexUploadPhotoApi.IndexUploadPhotoApiResultBean>>(activity) {
                    override fun onSucceed(result: HttpData<AppApi.IndexUploadPhotoApi.IndexUploadPhotoApiResultBean>) {
                        // The dialog is hidden whatever the reply says. A reply that is not marked
                        // succeeded shows the server's message.
                        super.onSucceed(result)
                        activity.hideDialog()
                        if (result.isRequestSucceed) {
                            activity.onGetUserUploadPhotos()
                        } else {
                            activity.toast(result.message)
                        }
                    }

                    override fun onFail(e: Exception?) {
                        super.onFail(e)
                        activity.hideDialog()
                    }
                })
    }

    /**
     * A compression failure logs the stack trace and stops without uploading anything.
     */
    override fun onError(throwable: Throwable) {
        throwable.printStackTrace()
        activity.hideDialog()
        activity.toast("图片处理失败")
    }
}
