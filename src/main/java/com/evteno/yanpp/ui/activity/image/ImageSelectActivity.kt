/*
 * Lets a caller pick one image with the system picker and receive it as a file path. start
 * registers a one-shot callback and launches this screen. The screen opens the GetContent picker
 * for image types and copies the chosen content into a cache file. It returns that path in a
 * one-element list, or a cancel when nothing was chosen or the copy failed.
 */
package com.evteno.yanpp.ui.activity.image

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.evteno.yanpp.core.base.AppActivity
import java.io.File

/**
 *    desc   : 选择图片：调起系统相册，选中的图片复制成文件后交回路径
 */
class ImageSelectActivity : AppActivity() {

    companion object {

        private const val INTENT_KEY_OUT_PATHS = "paths"

        private var requestKey = 0

        fun start(activity: ComponentActivity, listener: OnPhotoSelectListener) {
            var launcher: ActivityResultLauncher<Intent>? = null
            launcher = activity.activityResultRegistry.register(
                "ImageSelectActivity" + requestKey++, ActivityResultContracts.StartActivityForResult()
            ) { result ->
                launcher?.unregister()
                val paths = result.data?.getStringArrayListExtra(INTENT_KEY_OUT_PATHS)
                // Only RESULT_OK with a non-empty path list reaches onSelected. Everything else,
                // including an absent extra, becomes onCancel, and read failures arrive the same
                // way after their toast.
                if (result.resultCode == RESULT_OK && !paths.isNullOrEmpty()) {
                    listener.onSelected(paths)
                } else {
                    listener.onCancel()
                }
            }
            launcher.launch(Intent(activity, ImageSelectActivity::class.java))
        }
    }

    private val mGetContent = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        val file = uri?.let { copyToFile(it) }
        if (file != null) {
            // The list holds exactly one path, because GetContent yields a single URI.
            setResult(RESULT_OK, Intent().putStringArrayListExtra(INTENT_KEY_OUT_PATHS, arrayListOf(file.path)))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    override fun getLayoutId(): Int = 0

    override fun isStatusBarEnabled(): Boolean = false

    override fun initView() {}

    override fun initData() {
        mGetContent.launch("image/*")
    }

    /** 把选中的图片复制到缓存目录 */
    private fun copyToFile(uri: Uri): File? = try {
        val folder = File(cacheDir, "select").apply { mkdirs() }
        val file = File(folder, "IMG_" + System.currentTimeMillis() + ".jpg")
        // A null stream from openInputStream makes !! throw, and the catch below turns that into
        // null like any other read error. The name always ends in .jpg, whatever the source type.
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        file
    } catch (e: Exception) {
        // After the toast, the null result makes the picker callback send RESULT_CANCELED.
        toast("图片读取失败")
        null
    }

    /**
     * 图片选择监听
     */
    interface OnPhotoSelectListener {

        /** 选择结果回调 */
        fun onSelected(data: MutableList<String>)

        /** 取消回调 */
        fun onCancel() {}
    }
}
