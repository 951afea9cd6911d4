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
     * 视频下载保存的文件，存储不可用时返回 null
     */
    fun onGetDownLoadFileObj(context: Context, fileName: String): File? =
        context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)?.let { File(it, fileName) }
}
