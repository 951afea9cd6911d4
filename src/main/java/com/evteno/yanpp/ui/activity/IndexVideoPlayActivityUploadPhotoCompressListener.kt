/*
 * Receives the compressed photo file, embeds it as a base64 data URI and uploads it with EasyHttp,
 * passing the reply to UploadPhotoCallback.
 */
package com.evteno.yanpp.ui.activity

import com.evteno.yanpp.ui.activity.video.IndexVideoPlayActivity
import com.evteno.yanpp.network.api.AppApi
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.hjq.http.EasyHttp
import java.io.File
import me.shouheng.compress.listener.CompressListener

internal class IndexVideoPlayActivityUploadPhotoCompressListener(
    private val mimetype: String,
    private val activity: IndexVideoPlayActivity
) : CompressListener {
    override fun onStart() {
        // 不做任何事
    }

    override fun onSuccess(result: File) {
        FileUtils.getSize(result)
        val binary = FileIOUtils.readFile2BytesByStream(result)
        // With mimetype image/jpeg, the content reads data:image/jpeg;base64, followed by the
        // encoded bytes of the whole file.
        val base64Content = "data:${mimetype};base64,${EncodeUtils.base64Encode2String(binary)}"
        EasyHttp.post(activity)
            .api(AppApi.IndexUploadPhotoApi().setContent(base64Content))
            .request(UploadPhotoCallback(activity))
    }

    /**
     * Hides the loading dialog and toasts, since no upload follows a failed compression.
     */
    override fun onError(throwable: Throwable) {
        throwable.printStackTrace()
        activity.hideDialog()
        activity.toast("图片处理失败")
    }
}
