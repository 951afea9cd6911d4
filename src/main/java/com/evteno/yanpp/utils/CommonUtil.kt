/*
 * Stateless helpers that read the platform directly on every call. getMimeType tries the
 * platform's extension table first and falls back to URLConnection's guess from the name.
 */
package com.evteno.yanpp.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import android.provider.Settings
import android.webkit.MimeTypeMap
import java.io.File
import java.net.URLConnection

/**
 *    desc   : 通用工具
 */
object CommonUtil {

    /**
     * 设备的 ANDROID_ID
     */
    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * 由文件名得出 MimeType
     */
    fun getMimeType(path: String): String? =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path))
            ?: URLConnection.guessContentTypeFromName(path)

    /**
     * 视频下载保存到相册（DCIM/Movies）的文件，目录无法创建时返回 null
     */
    fun onGetDownLoadFileObj(context: Context, fileName: String): File? {
        val directory =
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), Environment.DIRECTORY_MOVIES)
        // mkdirs also creates DCIM if it is missing. Null comes back only when the folder neither
        // exists nor can be made.
        if (!directory.exists() && !directory.mkdirs()) {
            return null
        }
        // For example, "a.mp4" gives Movies/a.mp4 inside the public DCIM folder. The file is only
        // named here, not created.
        return File(directory, fileName)
    }
}
