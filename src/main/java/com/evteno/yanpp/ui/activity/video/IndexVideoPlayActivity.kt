/*
 * Plays one looping video described by JSON cached in MMKV, and lets the user pick, shoot or
 * choose a photo to send to a signed merge request for that video. The activity resumes playback
 * from a per-video position that onPause saves and initVideoPlay reads back. The button opens a
 * bottom popup that lists the user's uploaded photos and loads a banner ad into its container. Its
 * camera and album cards record mActionType and then show a legal-notice popup, which requests
 * permissions and starts the matching capture screen. Fields such as mExpressContainer, mTTAd and
 * mActionType are shared between the activity and its inner popups.
 */
package com.evteno.yanpp.ui.activity.video

import com.evteno.yanpp.ui.activity.IndexVideoPlayActivityConfirmPhotoCallback
import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.evteno.yanpp.R
import com.evteno.yanpp.action.ToastAction
import com.evteno.yanpp.common.config.AppConfig
import com.evteno.yanpp.core.base.AppActivity
import com.evteno.yanpp.core.store.DataViewModel
import com.evteno.yanpp.network.api.AppApi.GetIndexVideoByTypeIdApi
import com.evteno.yanpp.network.api.AppApi.IndexVideoMergeApi
import com.evteno.yanpp.network.api.AppApi.UserPhotoListApi
import com.evteno.yanpp.network.api.AppApi.UserPhotoListApi.UserUploadPhoto
import com.evteno.yanpp.network.glide.GlideApp
import com.evteno.yanpp.ui.activity.image.CameraActivity
import com.evteno.yanpp.ui.activity.image.ImageSelectActivity
import com.evteno.yanpp.ui.widget.EmptyControlVideo
import com.evteno.yanpp.utils.CommonUtil
import com.evteno.yanpp.utils.TTAdManagerHolder
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.TitleBar
import com.hjq.http.EasyHttp
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.hjq.shape.view.ShapeButton
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.core.CenterPopupView
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.tencent.mmkv.MMKV
import java.io.File
import java.net.URLEncoder
import java.util.Locale
import java.util.UUID
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter
import me.jingbin.library.decoration.SpacesItemDecoration
import me.shouheng.compress.Compress
import me.shouheng.compress.concrete

/**
 * Both popups are built once in initView with isDestroyOnDismiss(false), so later show() calls
 * reuse the same views, and the ad container they set stays valid between showings.
 */
class IndexVideoPlayActivity : AppActivity() {

    /**
     * Holds the cached video JSON and one playback position per video id, under keys that embed
     * the id.
     */
    private val kv: MMKV = MMKV.defaultMMKV()
    private val dataViewModel: DataViewModel by viewModels()
    private val mGSYVideoPLayerView: EmptyControlVideo by lazy { findViewById(R.id.gsy_detail_player) }
    private val mBthTransFormView: ShapeButton by lazy { findViewById(R.id.btn_transform) }
    private val mIvPlayPauseIcon: ImageView by lazy { findViewById(R.id.iv_play_pause_icon) }
    /**
     * Ad slot id passed to the banner AdSlot built in onLoadBannerAd.
     */
    private var mCodeId: String = AppConfig.adBanner150
    private var mTTAdNative: TTAdNative? = null
    /**
     * Design height of the banner; with mAppScreenWeight it gives mBannerShowHeight in initView.
     */
    private var mBannerHeight: Float = 0f
    private var mAppScreenWeight: Float = 0f
    private var mBannerShowHeight: Float = 0f
    /**
     * True while a banner request is pending, so reopening the popup does not start a second load.
     * Both SDK callbacks set it back to false.
     */
    private var mTTADIsLoading: Boolean = false
    private var mTTAd: TTNativeExpressAd? = null
    /**
     * Set only in the bottom popup's onCreate; it stays null, and every ad call on it does
     * nothing, until the popup has been shown once.
     */
    private var mExpressContainer: FrameLayout? = null
    /**
     * 1 means camera and 2 means album; the bottom popup's cards write it and the legal-notice
     * confirm button reads it.
     */
    private var mActionType = 1
    internal var mBottomPopup: BasePopupView? = null
    internal lateinit var mUserPhotosAdapter: UserPhotosAdapter
    private lateinit var mLegalNoticePopup: BasePopupView
    private lateinit var mVideoInfo: GetIndexVideoByTypeIdApi.IndexVideoBean

    override fun getLayoutId(): Int {
        return R.layout.activity_index_video_play
    }

    override fun initView() {
        // Expects MMKV_VIDEO_INFO to hold a JSON IndexVideoBean; its id keys the saved position,
        // and the merge request uses it.
        mVideoInfo = JSONObject.parseObject(
            kv.getString("MMKV_VIDEO_INFO", ""), GetIndexVideoByTypeIdApi.IndexVideoBean::class.java
        )
        mBottomPopup = XPopup.Builder(this.getContext())
            .moveUpToKeyboard(false)
            .isDestroyOnDismiss(false)
            .asCustom(IndexVideoPlayBottomPopup())

        mLegalNoticePopup = XPopup.Builder(this.getContext())
            .moveUpToKeyboard(false)
            .isDestroyOnDismiss(false)
            .asCustom(LegalNoticePopup())

        mUserPhotosAdapter = UserPhotosAdapter()
        mBthTransFormView.setOnClickListener {
            mBottomPopup?.show()
        }

        //播放循环
        mGSYVideoPLayerView.isLooping = true
        //不自动旋转
        mGSYVideoPLayerView.isNeedOrientationUtils = false
        //增加title
        mGSYVideoPLayerView.titleTextView?.visibility = View.VISIBLE
        mGSYVideoPLayerView.setAutoFullWithSize(true)
        //点击事件
        mGSYVideoPLayerView.setVideoClickListener {
            //播放中(状态2)则暂停，否则继续播放
            if (mGSYVideoPLayerView.currentState == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING) {
                mGSYVideoPLayerView.onVideoPause()
                mIvPlayPauseIcon.isVisible = true
            } else {
                mGSYVideoPLayerView.onVideoResume(false)
                mIvPlayPauseIcon.isVisible = false
            }
        }
        //点击事件
        mIvPlayPauseIcon.setOnClickListener {
            // The overlay icon can only resume, because it is visible only while playback is
            // paused.
            mGSYVideoPLayerView.onVideoResume(false)
            mIvPlayPauseIcon.isVisible = false
        }
        initVideoPlay(mVideoInfo.video_file)

        // Scales the ad to the screen width in dp at a 600:150 ratio; for example, 360 dp wide
        // gives 360 × 150 / 600 = 90 dp tall.
        mBannerHeight = 150F
        mAppScreenWeight = SizeUtils.px2dp(ScreenUtils.getAppScreenWidth().toFloat()).toFloat()
        mBannerShowHeight = (mAppScreenWeight * mBannerHeight) / 600

        onInitTTSDKConfig()
    }

    override fun initData() {
        onGetUserUploadPhotos()
    }

    override fun onPause() {
        super.onPause()
        // Saves the position before pausing so initVideoPlay can seek back to it on a later start
        // or restart.
        kv.putInt("MMKV_VIDEO_PLAYER_POSITION_${mVideoInfo.id}", mGSYVideoPLayerView.playPosition)
        mGSYVideoPLayerView.onVideoPause()
        mIvPlayPauseIcon.isVisible = true
    }

    override fun onResume() {
        super.onResume()
        // After completion, calls setUp again through initVideoPlay, which also seeks to the last
        // saved position; otherwise it just resumes.
        if (mGSYVideoPLayerView.getIsCompletion()) {
            initVideoPlay(mVideoInfo.video_file)
            mIvPlayPauseIcon.isVisible = false
        } else {
            mGSYVideoPLayerView.onVideoResume(false)
            mIvPlayPauseIcon.isVisible = false
        }
    }

    /**
     * Clears the ad's dislike and interaction callbacks before destroy(), so the SDK stops calling
     * listeners that point back into this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mBottomPopup = null
        mGSYVideoPLayerView.release()
        mExpressContainer?.removeAllViews()
        mTTAd?.setDislikeCallback(null as Activity?, null)
        mTTAd?.setExpressInteractionListener(null as TTNativeExpressAd.ExpressAdInteractionListener?)
        mTTAd?.destroy()
        mTTAd = null
    }

    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig()
            .navigationBarColor(R.color.white)
            .statusBarDarkFont(false)
    }

    /**
     * Reads the saved position before setUp and seeks to it before startPlayLogic; a video with
     * nothing saved starts at 0.
     */
    private fun initVideoPlay(url: String) {
        GSYVideoType.setShowType(4)
        val position = kv.getInt("MMKV_VIDEO_PLAYER_POSITION_${mVideoInfo.id}", 0)
        mGSYVideoPLayerView.setUp(url, true, null)
        mGSYVideoPLayerView.seekTo(position.toLong())
        mGSYVideoPLayerView.startPlayLogic()
    }

    /**
     * Compresses the image at quality 90 and passes the result, with the MIME type guessed from
     * the path, to IndexVideoPlayActivityUploadPhotoCompressListener.
     */
    internal fun onUploadPhoto(image: File) {
        FileUtils.getSize(image)
        val mimeType: String? = CommonUtil.getMimeType(image.path)
        Compress.with(this.getContext(), image)
            .setQuality(90)
            .setCompressListener(IndexVideoPlayActivityUploadPhotoCompressListener(mimeType, this))
            .concrete(IndexVideoPlayActivityUploadPhotoCompressOptions)
            .launch()
    }

    /**
     * Requires dataViewModel.userInfo to be loaded; the !! throws if its value is null.
     */
    private fun onConfirmPhoto(id: Int) {
        val nonce = UUID.randomUUID().toString()
        // Signs sorted, URL-encoded key=value pairs: the sorted order is nonce, photoId, userId,
        // videoId. They are joined with &, the env sign key is appended, and the result is
        // MD5-hashed and lowercased. The same nonce goes in the request body so the server can
        // rebuild the string.
        val signParams = ArrayList<String>()
        signParams.add("videoId=${URLEncoder.encode(this.mVideoInfo.id.toString(), "UTF-8")}")
        signParams.add("photoId=${URLEncoder.encode(id.toString(), "UTF-8")}")
        signParams.add("userId=${URLEncoder.encode(dataViewModel.userInfo.value!!.id.toString(), "UTF-8")}")
        signParams.add("nonce=${URLEncoder.encode(nonce, "UTF-8")}")
        //参数排序后用&拼接，再加签名密钥做MD5
        val signString = EncryptUtils.encryptMD5ToString(signParams.sorted().joinToString("&") + AppConfig.envSignKey)
        EasyHttp.post(this)
            .api(
                IndexVideoMergeApi()
                    .setPhotoId(id)
                    .setVideoId(this.mVideoInfo.id)
                    .setNonce(nonce)
                    .setSign(signString.lowercase(Locale.getDefault()))
                    .setAppVersionCode(139)
            )
            .request(IndexVideoPlayActivityConfirmPhotoCallback(this))
    }

    /**
     * Must run before onLoadBannerAd; until it has run, mTTAdNative is null and the load call is
     * skipped.
     */
    private fun onInitTTSDKConfig() {
        mTTAdNative = TTAdManagerHolder.getTTAdManager().createAdNative(applicationContext)
    }

    /**
     * Loads exactly one express banner sized to the scaled width and height. The ad is added to
     * mExpressContainer only later, in onRenderSuccess.
     */
    private fun onLoadBannerAd() {
        mExpressContainer?.removeAllViews()
        val adSlot: AdSlot = AdSlot.Builder()
            .setCodeId(mCodeId)
            .setAdCount(1)
            .setExpressViewAcceptedSize(mAppScreenWeight, mBannerShowHeight)
            .build()
        mTTAdNative?.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            // On failure, clears the container and the pending flag; mTTAd stays null, so the next
            // popup show tries again.
            override fun onError(code: Int, message: String) {
                mExpressContainer?.removeAllViews()
                mTTADIsLoading = false
            }

            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                mTTADIsLoading = false
                // An empty result clears only the pending flag, which also leaves mTTAd null for a
                // retry.
                if (ads.isEmpty()) {
                    return
                }
                mTTAd = ads[0]
                if (mTTAd != null) {
                    // Asks the banner to rotate creatives every 30 seconds, then binds listeners
                    // before render() so the render result is delivered to them.
                    mTTAd?.setSlideIntervalTime(30 * 1000)
                    bindAdListener(mTTAd!!)
                    mTTAd!!.render()
                }
            }
        })
    }

    private fun bindAdListener(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {}

            override fun onAdShow(view: View, type: Int) {}

            override fun onRenderFail(view: View, msg: String, code: Int) {}

            // Replaces any previous ad view with the rendered one; render failures leave the
            // container as it was.
            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                mExpressContainer?.removeAllViews()
                mExpressContainer?.addView(view)
            }

        })
        bindDislike(ad)
    }

    private fun bindDislike(ad: TTNativeExpressAd) {
        ad.setDislikeCallback(this.getActivity(), object : TTAdDislike.DislikeInteractionCallback {
            // Choosing a dislike reason removes the view, but mTTAd is kept, so later popup shows
            // do not load a new ad.
            override fun onSelected(position: Int, value: String, enforce: Boolean) {
                mExpressContainer?.removeAllViews()
            }

            override fun onCancel() {}
            override fun onShow() {}
        })
    }

    /**
     * Fetches the user's uploaded photo list; IndexVideoPlayActivityUserUploadPhotosCallback
     * handles the response.
     */
    internal fun onGetUserUploadPhotos() {
        EasyHttp.post(this)
            .api(UserPhotoListApi())
            .request(IndexVideoPlayActivityUserUploadPhotosCallback(this))
    }

    /**
     * Photo picker sheet: tapping a listed photo sends the merge request, while either card closes
     * the sheet and routes through the legal notice.
     */
    inner class IndexVideoPlayBottomPopup() : BottomPopupView(this@IndexVideoPlayActivity.getContext()) {

        private val mPopupTitleBar: TitleBar by lazy(IndexVideoPlayBottomPopupTitleBarInitializer(this))
        private val mRvPhotosView: ByRecyclerView by lazy(IndexVideoPlayBottomPopupPhotosViewInitializer(this))
        private val mCvTakePhotoView: CardView by lazy(IndexVideoPlayBottomPopupTakePhotoViewInitializer(this))
        private val mCvAlbumView: CardView by lazy(IndexVideoPlayBottomPopupAlbumViewInitializer(this))

        override fun getImplLayoutId(): Int {
            return R.layout.dialog_video_photo_selector
        }

        override fun onCreate() {
            super.onCreate()

            // Exposes the sheet's ad container to the activity's ad callbacks; onLoadBannerAd and
            // onDestroy also use this field.
            mExpressContainer = findViewById(R.id.express_container)
            mPopupTitleBar.setOnTitleBarListener(IndexVideoPlayBottomPopupTitleBarListener(this))
            mRvPhotosView.run {
                this.addItemDecoration(SpacesItemDecoration(context, 0).apply { setParam(R.color.transparent, 32) })
                layoutManager = LinearLayoutManager(context).apply {
                    orientation = LinearLayoutManager.HORIZONTAL
                }
                adapter = mUserPhotosAdapter
                // The tapped item's id goes straight to onConfirmPhoto, without the legal-notice
                // step.
                setOnItemClickListener { _, position ->
                    val data: UserUploadPhoto = mUserPhotosAdapter.getItemData(position)
                    onConfirmPhoto(data.id)
                }
            }
            // Dismisses first and records the choice before showing the notice, whose confirm
            // button branches on mActionType.
            mCvTakePhotoView.setOnClickListener {
                dismiss()
                mActionType = 1
                mLegalNoticePopup.show()
            }
            mCvAlbumView.setOnClickListener {
                dismiss()
                mActionType = 2
                mLegalNoticePopup.show()
            }
        }

        /**
         * Starts a banner load only when none is pending and none has been loaded. A loaded ad is
         * reused each time the sheet opens.
         */
        override fun onShow() {
            super.onShow()
            if (mTTADIsLoading) {
                return
            }
            if (mTTAd == null) {
                onLoadBannerAd()
                mTTADIsLoading = true
            }
        }
    }

    /**
     * Renders each UserUploadPhoto as an image loaded by Glide with the activity as its lifecycle
     * owner.
     */
    inner class UserPhotosAdapter : BaseRecyclerAdapter<UserUploadPhoto>(R.layout.item_video_photo) {
        override fun bindView(
            holder: BaseByViewHolder<UserUploadPhoto>,
            bean: UserUploadPhoto?, position: Int
        ) {
            val ivUserPhoto: ImageView? = holder.getView(R.id.iv_user_photo)
            // Skips binding when the layout lacks the view or the item is null.
            if (ivUserPhoto != null && bean != null) {
                GlideApp.with(this@IndexVideoPlayActivity).load(bean.photo_img).into(ivUserPhoto)
            }
        }
    }

    /**
     * Confirmation dialog shown before any capture; confirm requests the permissions for the
     * chosen action and then opens the matching screen.
     */
    inner class LegalNoticePopup() : CenterPopupView(this@IndexVideoPlayActivity.getContext()), ToastAction {

        private val mBthConfirm: Button by lazy(IndexVideoPlayLegalNoticePopupConfirmButtonInitializer(this))
        private val mBthCancel: Button by lazy(IndexVideoPlayLegalNoticePopupCancelButtonInitializer(this))

        override fun getImplLayoutId(): Int {
            return R.layout.dialog_legal_notice
        }

        override fun onCreate() {
            super.onCreate()

            mBthConfirm.setOnClickListener {
                dismiss()
                // The camera path needs camera and storage permissions; if any is denied, it shows
                // a toast and opens nothing.
                if (mActionType == 1) {
                    XXPermissions.with(this@IndexVideoPlayActivity)
                        .permission(Permission.CAMERA)
                        .permission(Permission.READ_EXTERNAL_STORAGE)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .request OnPermissionCallback@{ _: MutableList<String>, all: Boolean ->
                            if (!all) {
                                toast("需要相机和存储权限")
                                return@OnPermissionCallback
                            }
                            // The listener receives both the activity and this popup.
                            CameraActivity.start(
                                this@IndexVideoPlayActivity,
                                IndexVideoPlayLegalNoticePopupCameraListener(this@IndexVideoPlayActivity, this@LegalNoticePopup)
                            )
                        }
                } else if (mActionType == 2) {
                    // The album path needs only the storage permissions, then opens
                    // ImageSelectActivity.
                    XXPermissions.with(this@IndexVideoPlayActivity)
                        .permission(Permission.READ_EXTERNAL_STORAGE)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .request OnPermissionCallback@{ _: MutableList<String>, all: Boolean ->
                            if (!all) {
                                toast("需要存储权限")
                                return@OnPermissionCallback
                            }
                            ImageSelectActivity.start(
                                this@IndexVideoPlayActivity,
                                IndexVideoPlayLegalNoticePopupPhotoSelectListener(this@IndexVideoPlayActivity)
                            )
                        }
                }
            }
            // Cancel only closes the dialog; mActionType keeps its value until a card sets it
            // again.
            mBthCancel.setOnClickListener {
                dismiss()
            }
        }
    }

}
