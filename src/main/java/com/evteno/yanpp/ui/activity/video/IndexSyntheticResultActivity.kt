/*
 * Plays a video whose URL is read from the MMKV key MMKV_TRANSFORM_VIDEO_URL, looping it in an
 * EmptyControlVideo player, and lets the user save that video to the device gallery. onPause
 * writes the playback position to MMKV under a key built from the URL, and initVideoPlay reads it
 * back, so reopening the same URL resumes near where it stopped. A save starts at the button and
 * goes through onSaveVideoCheckPermission, which asks for storage permissions only below Android
 * Q. It then reaches onSaveVideo, which downloads the URL with EasyHttp into a file from
 * CommonUtil and, below Q, adds a MediaStore row and sends a media scan broadcast. The
 * ContentResolver and stream extensions further down give a second route: insert a MediaStore row,
 * copy a stream into it, then update its size.
 */
package com.evteno.yanpp.ui.activity.video

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import androidx.lifecycle.lifecycleScope
import com.evteno.yanpp.R
import com.evteno.yanpp.core.base.AppActivity
import com.evteno.yanpp.ui.widget.EmptyControlVideo
import com.evteno.yanpp.utils.CommonUtil
import com.blankj.utilcode.util.LogUtils
import com.gyf.immersionbar.ImmersionBar
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnDownloadListener
import com.hjq.http.model.HttpMethod
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.hjq.shape.view.ShapeButton
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.tencent.mmkv.MMKV
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.launch

class IndexSyntheticResultActivity : AppActivity() {

    private val TAG = "IndexSyntheticResultActivity"

    /**
     * Default MMKV instance shared by playback and saving; it holds both the video URL and the
     * saved positions for each URL.
     */
    private val kv = MMKV.defaultMMKV()
    /**
     * The lookup waits until first use; the !! throws if the id is not found in the current
     * layout.
     */
    private val gsyVideoPlayerView by lazy { findViewById<EmptyControlVideo>(R.id.gsy_detail_player)!! }
    private val btnSaveVideoView by lazy { findViewById<ShapeButton>(R.id.btn_save_video)!! }

    /**
     * Set to true only in the download's onComplete and kept only in memory, so a new instance of
     * this activity starts at false again.
     */
    private var isSaved = false

    override fun getLayoutId(): Int {
        return R.layout.activity_index_synthetic_result
    }

    override fun initView() {
        // The show type is set through a static GSYVideoType call, not on this player instance.
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT)
        gsyVideoPlayerView.setLooping(true)
        gsyVideoPlayerView.setNeedOrientationUtils(false)
        gsyVideoPlayerView.titleTextView?.visibility = View.VISIBLE
        initVideoPlay()

        // Taps made while a download is still running start another download, because isSaved
        // changes only when a download completes.
        btnSaveVideoView.setOnClickListener {
            if (!isSaved) {
                onSaveVideoCheckPermission()
            }else{
                toast("已保存到相册")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        gsyVideoPlayerView.release()
    }

    override fun initData() {

    }

    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig()
            .navigationBarColor(com.evteno.yanpp.R.color.white)
            .statusBarDarkFont(false)
    }

    override fun onPause() {
        super.onPause()
        // 保存播放进度
        gsyVideoPlayerView.onVideoPause()
        // The key joins a fixed prefix with the current URL, so each URL keeps its own position;
        // for a stored URL "a.mp4" the key is MMKV_TRANSFORM_VIDEO_PLAYER_POSITION_a.mp4.
        kv.putInt("MMKV_TRANSFORM_VIDEO_PLAYER_POSITION_" + kv.getString("MMKV_TRANSFORM_VIDEO_URL", ""), gsyVideoPlayerView.playPosition)
        gsyVideoPlayerView.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        // A finished video is set up again through initVideoPlay, which also seeks to the last
        // saved position; otherwise playback simply resumes.
        if (gsyVideoPlayerView.isCompletion) {
            initVideoPlay()
        } else {
            // 继续播放
            gsyVideoPlayerView.onVideoResume(false)
        }
    }

    private fun initVideoPlay() {
        // Read again on every call, so a change to the stored URL is picked up the next time
        // playback is set up.
        val videoUrl = kv.getString("MMKV_TRANSFORM_VIDEO_URL", "")
        gsyVideoPlayerView.setUp(
            videoUrl,
            true, null
        )
        gsyVideoPlayerView.setAutoFullWithSize(true)
        gsyVideoPlayerView.startPlayLogic()

        // The key must match the one written in onPause; when nothing is stored the default 0
        // starts playback from the beginning.
        val videoPosition = kv.getInt("MMKV_TRANSFORM_VIDEO_PLAYER_POSITION_$videoUrl", 0)
        gsyVideoPlayerView.seekTo(videoPosition.toLong())
        gsyVideoPlayerView.startPlayLogic()
    }

    private fun onSaveVideoCheckPermission() {
        // The URL is read once here and captured by the coroutine or by the permission callback,
        // so changing the MMKV value afterwards does not affect this save.
        val videoUrl = kv.getString("MMKV_TRANSFORM_VIDEO_URL", "")!!
        // On Q and above no storage permission is requested before the download starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            lifecycleScope.launch {
                onSaveVideo(videoUrl)
            }
        } else {
            XXPermissions.with(this)
                .permission(Permission.READ_EXTERNAL_STORAGE)
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        // A partial grant, where not every requested permission was granted, does
                        // nothing and shows no toast.
                        if (all) {
                            lifecycleScope.launch {
                                onSaveVideo(videoUrl)
                            }
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        // When the denial is permanent, the user is sent to the app's permission
                        // settings page, since asking again would not show a prompt.
                        if (never) {
                            toast("存储拒绝授权，请手动授予权限")
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(context, permissions)
                        } else {
                            toast("获取存储权限失败")
                        }
                    }
                })
        }
    }

    private fun onSaveVideo(videoUrl: String) {
        // The extension comes from the URL and the name from the current time; for example,
        // "clip.mp4" saved at millis 1700000000000 becomes "1700000000000.mp4".
        val suffix = MimeTypeMap.getFileExtensionFromUrl(videoUrl)
        val videoName = "${System.currentTimeMillis()}.$suffix"

        // When CommonUtil gives no file, nothing is downloaded and only the failure toast is
        // shown.
        val file = CommonUtil.onGetDownLoadFileObj(context, videoName)

        if (file != null) {
            EasyHttp
                .download(this)
                .method(HttpMethod.GET)
                .file(file)
                .url(videoUrl)
                .listener(object : OnDownloadListener {
                    override fun onStart(file: File?) {
                        // The dialog opened here is closed in onEnd.
                        showDialog()
                    }

                    override fun onComplete(file: File) {
                        // Only below Q is a MediaStore row added and a scan broadcast sent; on Q
                        // and above this callback only shows the toast and sets the flag.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            val contentResolver = contentResolver
                            // getVideoContentValues reads size and metadata from the file, so it
                            // has to run after the download has finished writing it.
                            val values =
                                getVideoContentValues(file, System.currentTimeMillis())
                            //这一步插入到系统相册，MediaStore.Video.Media.EXTERNAL_CONTENT_URI：代表sd卡
                            val insertUri = contentResolver.insert(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                values
                            )
                            // 发送系统广播
                            sendBroadcast(
                                Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(file)
                                )
                            )

                            toast("保存到相册成功")
                            isSaved = true
                        } else {
                            toast("保存到相册成功")
                            isSaved = true
                        }
                    }

                    // isSaved stays false here, so tapping the button again retries the whole
                    // download.
                    override fun onError(file: File?, e: java.lang.Exception) {
                        toast("保存失败")
                    }

                    override fun onEnd(file: File?) {
                        hideDialog()
                    }

                    override fun onProgress(file: File?, progress: Int) {

                    }

                }).start()
        } else {
            toast("视频下载失败")
        }
    }

    /**
     * Mutable holder that lets insertMediaVideo hand back the File it chose along with the
     * returned Uri.
     */
    class OutputFileTaker(var file: File? = null)

    /**
     * 在系统相册中插入视频记录
     */
    fun ContentResolver.insertMediaVideo(fileName: String, outputFileTaker: OutputFileTaker? = null): Uri? {
        /**
         * The MIME type is added only when CommonUtil recognises the file name; otherwise the row
         * is inserted without one.
         */
        val insertValues = ContentValues()

        // 文件类型 MimeType 检测
        CommonUtil.getMimeType(fileName)?.let {
            insertValues.put(MediaStore.Video.Media.MIME_TYPE, it)
        }

        /**
         * MediaStore date columns take seconds, so 1700000000123 ms is stored as 1700000000.
         */
        val seconds = System.currentTimeMillis() / 1000

        insertValues.put(MediaStore.Images.ImageColumns.DATE_ADDED, seconds)
        insertValues.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, seconds)

        /**
         * Target folder is DCIM/Movies on shared storage; if it is missing and mkdirs fails, null
         * is returned and no row is inserted.
         */
        val pictureDirectory =
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), Environment.DIRECTORY_MOVIES)

        if (!pictureDirectory.exists()) {
            if (!pictureDirectory.mkdirs()) {
                return null
            }
        }

        val videoFile = File(pictureDirectory, fileName)

        insertValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, videoFile.name)
        insertValues.put(MediaStore.Images.ImageColumns.DATA, videoFile.absolutePath)

        //保存的位置
        outputFileTaker?.file = videoFile

        /**
         * Returns the new row's Uri, or null when the insert does not succeed.
         */
        return insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insertValues)
    }

    /**
     * 查询媒体库中是否存在
     */
    private fun ContentResolver.queryMediaImage28(imagePath: String): Uri? {
        val projection = arrayOf(
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA
        )
        // 查询条件
        val selection = "${MediaStore.Images.ImageColumns.DATA} == ?"
        val selectionArgs = arrayOf(imagePath)

        // API 29 及以上直接返回 null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null
        }

        // 否则直接查询文件
        val file = File(imagePath)
        // A readable file already at that path is returned as a file Uri without asking
        // MediaStore.
        if (file.canRead() && file.exists()) {
            return Uri.fromFile(file)
        }

        val queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        query(queryUri, projection, selection, selectionArgs, null)?.use {
            // Only the first matching row is used; its _ID is appended to the video content Uri.
            while (it.moveToNext()) {
                val idColumnIndex = it.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID)
                val id = it.getLong(idColumnIndex)
                return ContentUris.withAppendedId(queryUri, id)
            }
        }

        return null
    }

    /**
     * 获取 uri 对应的文件输出流，打开失败返回 null
     */
    private fun Uri.outputStream(resolver: ContentResolver): OutputStream? {
        // Only FileNotFoundException is caught and turned into null; any other exception reaches
        // the caller.
        return try {
            // 打开一个被写入内容的资源的输出流
            resolver.openOutputStream(this)
        } catch (e: FileNotFoundException) {
            LogUtils.d(TAG, "save: open stream error: $e")
            null
        }
    }

    /**
     * 将输入流保存为系统相册中的视频
     */
    fun InputStream.saveToAlbum(context: Context, fileName: String): Uri? {
        val resolver = context.contentResolver
        // Steps run in order: insert the row, open its output stream, copy this stream into it,
        // then finishPending. The result is null if the insert or the open fails, and both streams
        // are closed by use.
        val outputFileTaker = OutputFileTaker(null)

        val insertUri = resolver.insertMediaVideo(fileName, outputFileTaker)
        if (insertUri == null) {
            Log.w(TAG, "insert: error: uri == null")
            return null
        }

        return insertUri.outputStream(resolver)?.use { fileOutputStream ->
                this.use { inputStream ->
                    inputStream.copyTo(fileOutputStream)
                    finishPending(insertUri, context, resolver, outputFileTaker.file)
                }
                insertUri
        }
    }

    /**
     * [saveToAlbum] 内标记文件处理完成
     */
    private fun finishPending(uri: Uri, context: Context, resolver: ContentResolver, outputFile: File?) {
        // Only SIZE is updated, and only when the output file is known; the scan broadcast then
        // carries the content Uri, not a file Uri.
        val imageValues = ContentValues()
        outputFile?.let { outputFile ->
            imageValues.put(MediaStore.Video.Media.SIZE, outputFile.length())
        }

        resolver.update(uri, imageValues, null, null)

        context.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                uri
            )
        )
    }

    fun addVideo(videoFile: File): Uri? {
        // The capacity of 3 matches the three values put below; the MIME type is fixed whatever
        // the file's real format.
        val values = ContentValues(3)
        values.put(MediaStore.Video.Media.TITLE, videoFile.name)
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        values.put(MediaStore.Video.Media.DATA, videoFile.absolutePath)
        return contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
    }

    fun getVideoContentValues(
        videoFile: File,
        timestamp: Long
    ): ContentValues {
        val values = ContentValues()
        values.put(MediaStore.Video.Media.TITLE, videoFile.name)
        values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.name)
        values.put(MediaStore.Video.Media.DATE_TAKEN, timestamp)
        // DATE_TAKEN stays in milliseconds, while DATE_MODIFIED and DATE_ADDED are in seconds; a
        // timestamp of 1700000000123 gives 1700000000123 and 1700000000.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, timestamp / 1000)
        values.put(MediaStore.Video.Media.DATE_ADDED, timestamp / 1000)
        values.put(MediaStore.Video.Media.DATA, videoFile.absolutePath)
        values.put(MediaStore.Images.Media.SIZE, videoFile.length())
        val retr = MediaMetadataRetriever()
        retr.setDataSource(videoFile.absolutePath)
        val height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
        val width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
        val duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        // The retriever is released only after all three metadata values have been read.
        retr.release()
        // Metadata comes back as strings; duration, width and height are stored only when present
        // and greater than zero, and a non-numeric value makes toLong throw.
        val videoDuration = duration?.toLong()
        if (videoDuration != null) {
            if (videoDuration > 0) {
                values.put(MediaStore.Video.Media.DURATION, videoDuration)
            }
        }
        if (width != null) {
            if (width.toLong() > 0) {
                values.put(MediaStore.Video.Media.WIDTH, width)
            }
        }
        if (height != null) {
            if (height.toLong() > 0) {
                values.put(MediaStore.Video.Media.HEIGHT, height)
            }
        }
        // The MIME type is fixed to video/mp4 whatever the file's extension.
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        return values
    }

}
