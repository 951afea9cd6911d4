/*
 * Takes one photo with the system camera for a caller and hands back the saved file. The caller
 * uses start, which registers a one-shot result callback and launches this screen. The screen
 * creates a cache file and asks the camera app to write into it through a FileProvider URI. It
 * then returns the file path, a cancel, or an error message as its result, and the callback turns
 * these into listener calls.
 */
package com.evteno.yanpp.ui.activity.image

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import com.evteno.yanpp.core.base.AppActivity
import java.io.File

/**
 *    desc   : 拍照：调起系统相机，照片存入文件后交回
 */
class CameraActivity : AppActivity() {

    companion object {

        private const val INTENT_KEY_OUT_FILE = "file"
        private const val INTENT_KEY_OUT_ERROR = "error"
        private const val RESULT_ERROR = Activity.RESULT_FIRST_USER

        /**
         * The counter gives every registration its own key, so several pending starts do not clash
         * in the registry.
         */
        private var requestKey = 0

        fun start(activity: ComponentActivity, listener: OnCameraListener) {
            var launcher: ActivityResultLauncher<Intent>? = null
            // Registering on activityResultRegistry directly needs no lifecycle owner, so start
            // can run at any point. The callback unregisters on its first result, so each launcher
            // is used only once.
            launcher = activity.activityResultRegistry.register(
                "CameraActivity" + requestKey++, ActivityResultContracts.StartActivityForResult()
            ) { result ->
                launcher?.unregister()
                val path = result.data?.getStringExtra(INTENT_KEY_OUT_FILE)
                when {
                    // Success needs both RESULT_OK and a path. RESULT_OK without the path extra
                    // counts as a cancel, and an error with no message reports an empty string.
                    result.resultCode == RESULT_OK && path != null -> listener.onSelected(File(path))
                    result.resultCode == RESULT_ERROR ->
                        listener.onError(result.data?.getStringExtra(INTENT_KEY_OUT_ERROR) ?: "")
                    else -> listener.onCancel()
                }
            }
            launcher.launch(Intent(activity, CameraActivity::class.java))
        }
    }

    /** 拍照保存的文件 */
    private lateinit var mFile: File

    /**
     * A photo counts only if the camera reports it saved and the file is not empty. Otherwise the
     * caller gets RESULT_CANCELED.
     */
    private val mTakePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        if (saved && mFile.length() > 0) {
            setResult(RESULT_OK, Intent().putExtra(INTENT_KEY_OUT_FILE, mFile.path))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    override fun getLayoutId(): Int = 0

    override fun isStatusBarEnabled(): Boolean = false

    override fun initView() {}

    override fun initData() {
        val folder = File(cacheDir, "camera").apply { mkdirs() }
        // The file name is "IMG_" plus the current time in milliseconds, inside the "camera"
        // folder under cacheDir.
        mFile = File(folder, "IMG_" + System.currentTimeMillis() + ".jpg")
        try {
            // The authority is the package name plus ".provider". It has to match a FileProvider
            // declared in the manifest whose paths include this cache folder.
            mTakePicture.launch(FileProvider.getUriForFile(this, "$packageName.provider", mFile))
        } catch (e: ActivityNotFoundException) {
            // With no camera app, the error code and message go back and the screen finishes at
            // once.
            setResult(RESULT_ERROR, Intent().putExtra(INTENT_KEY_OUT_ERROR, "没有可以拍照的应用"))
            finish()
        }
    }

    /**
     * 拍照选择监听
     */
    interface OnCameraListener {

        /** 拍照成功 */
        fun onSelected(file: File)

        /** 拍照错误 */
        fun onError(details: String) {}

        /** 取消拍照 */
        fun onCancel() {}
    }
}
