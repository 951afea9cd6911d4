/*
 * Runs the cartoon-style transform tab. A logged-in user who taps the transform button gets a
 * bottom sheet, and anyone else is sent to the login screen. The bottom sheet records the camera
 * or album choice in mActionType and then shows a legal notice popup. Confirming that notice
 * requests permissions and starts the camera or image picker with a listener built from the popup
 * and this fragment. onTransform uploads a file, stores the returned data as JSON in MMKV and
 * opens the result activity.
 */
package com.evteno.yanpp.ui.fragment

import android.widget.Button
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.fragment.app.activityViewModels

import com.evteno.yanpp.R
import com.evteno.yanpp.action.ToastAction
import com.evteno.yanpp.core.base.TitleBarFragment
import com.evteno.yanpp.core.store.DataViewModel
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
import com.evteno.yanpp.ui.activity.ai.CartoonTransformResultActivity
import com.evteno.yanpp.ui.activity.image.CameraActivity
import com.evteno.yanpp.ui.activity.image.ImageSelectActivity
import com.evteno.yanpp.ui.activity.main.HomeActivity
import com.evteno.yanpp.ui.activity.user.AuthLoginActivity
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.LogUtils
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnUpdateListener
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.core.CenterPopupView
import com.tencent.mmkv.MMKV

import java.io.File

import okhttp3.Call

/**
 * 卡通风格转换
 */
class TabBarCartoonFragment : TitleBarFragment<HomeActivity>() {
    /**
     * Assigned in initView and only shown from the transform button's click listener, so it exists
     * before any tap can reach it.
     */
    private lateinit var bottomPopup: BasePopupView
    /**
     * Shown by both cards in CartoonBottomPopup, so it must be built before the bottom sheet is
     * used; initView builds both popups together.
     */
    private lateinit var mLegalNoticePopup: BasePopupView
    /**
     * Default MMKV instance; onTransform writes the transform result under "MMKV_CARTOON_RESULT"
     * just before starting the result activity.
     */
    private val kv: MMKV = MMKV.defaultMMKV()
    /**
     * Scoped to the host activity, so the login state read here is shared with the activity and
     * its other fragments.
     */
    private val mDataViewModel: DataViewModel by activityViewModels()

    /**
     * Lazy lookup with !!, so the first access must come after the view exists, and it throws if
     * the layout lacks the id.
     */
    private val circleView: ImageView by lazy {
        findViewById<ImageView>(R.id.iv_cartoon_banner)!!
    }

    private val mBthStartTransform: Button by lazy {
        findViewById<Button>(R.id.btn_transform)!!
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_cartoon
    }


    override fun initView() {
        // isDestroyOnDismiss(false) keeps each popup instance alive after dismiss, so the same
        // object can be shown again on every tap.
        bottomPopup = XPopup.Builder(context).moveUpToKeyboard(false)
            .isDestroyOnDismiss(false)
            .asCustom(CartoonBottomPopup())

        mLegalNoticePopup = XPopup.Builder(context).moveUpToKeyboard(false)
            .isDestroyOnDismiss(false)
            .asCustom(LegalNoticePopup())
        mBthStartTransform.setOnClickListener {
            if (mDataViewModel.isLogin()) {
                bottomPopup.show()
            } else startActivity(AuthLoginActivity::class.java)


        }
    }

    override fun initData() {
    }

    override fun isStatusBarEnabled(): Boolean {
        // Inverts whatever the base class returns.
        return !super.isStatusBarEnabled()
    }

    inner class LegalNoticePopup :
        CenterPopupView(this@TabBarCartoonFragment.context!!), ToastAction {
        private val mBthConfirm: Button by lazy {
            findViewById<Button>(R.id.btn_confirm)!!
        }
        private val mBthCancel: Button by lazy {
            findViewById<Button>(R.id.btn_cancel)!!
        }

        override fun getImplLayoutId(): Int {
            return R.layout.dialog_legal_notice
        }

        override fun onCreate() {
            super.onCreate()
            mBthConfirm.setOnClickListener {
                // The notice closes first, and the branch then reads mActionType, which the bottom
                // sheet set just before showing this popup.
                dismiss()
                if (mActionType == 1) {
                    // If the popup has no attached activity, the tap only closes the dialog and
                    // nothing is requested.
                    val attachActivity = attachActivity ?: return@setOnClickListener
                    // Camera and both storage permissions are requested together; if any is
                    // refused, the user sees a toast and the camera is not opened.
                    XXPermissions.with(attachActivity)
                        .permission(Permission.CAMERA)
                        .permission(Permission.READ_EXTERNAL_STORAGE)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .request { _, allGranted ->
                            if (!allGranted) {
                                toast("需要相机和存储权限")
                                return@request
                            }
                            CameraActivity.start(attachActivity,
                                TabBarCartoonFragmentCameraListener(
                                    this@LegalNoticePopup, this@TabBarCartoonFragment
                                ))
                        }
                } else if (mActionType == 2) {
                    val attachActivity = attachActivity ?: return@setOnClickListener
                    // The album path needs only storage permissions, with the same
                    // refuse-and-toast behaviour as the camera path.
                    XXPermissions.with(attachActivity)
                        .permission(Permission.READ_EXTERNAL_STORAGE)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .request { _, allGranted ->
                            if (!allGranted) {
                                toast("需要存储权限")
                                return@request
                            }
                            ImageSelectActivity.start(attachActivity,
                                TabBarCartoonFragmentPhotoSelectListener(
                                    this@LegalNoticePopup, this@TabBarCartoonFragment
                                ))
                        }
                }
            }
            mBthCancel.setOnClickListener { dismiss() }
        }
    }

    fun onTransform(image: File) {
        // The request is tied to this fragment and sends the given file through
        // CartoonTransformApi; upload progress callbacks are available but ignored.
        EasyHttp.post(this)
            .api(AppApi.CartoonTransformApi().setFile(image))
            .request(object :
                OnUpdateListener<HttpData<AppApi.CartoonTransformApi.CartoonTransformResultBean>> {
                override fun onSucceed(result: HttpData<AppApi.CartoonTransformApi.CartoonTransformResultBean>?) {
                    // Only code 1 counts as success; any other code, or a null result, falls
                    // through to a toast of the server message.
                    if (result != null && result.getCode() == 1) {
                        // The result data is serialized with fastjson and stored before the
                        // activity starts, so the value is in place when the activity opens.
                        kv.putString("MMKV_CARTOON_RESULT", JSONObject.toJSONString(result.getData()))
                        startActivity(CartoonTransformResultActivity::class.java)
                    } else {
                        // When result is null, toast receives null.
                        toast(result?.message)
                    }
                }

                override fun onFail(e: Exception?) {
                    LogUtils.e(e)
                    if (e != null) {
                        toast(e.message)
                    }
                }

                // The loading dialog is hidden on every outcome, because onEnd runs after success
                // and after failure.
                override fun onEnd(call: Call?) {
                    super.onEnd(call)
                    hideDialog()
                }

                override fun onProgress(progress: Int) {
                }
            })

    }

    inner class CartoonBottomPopup :
        BottomPopupView(this@TabBarCartoonFragment.context!!), ToastAction {
        private val mPopupTitleBar: TitleBar by lazy {
            findViewById<TitleBar>(R.id.popup_title_bar)!!
        }

        private val mCvTakePhotoView: CardView by lazy {
            findViewById<CardView>(R.id.cv_take_photo)!!
        }
        private val mCvAlbumView: CardView by lazy {
            findViewById<CardView>(R.id.cv_album)!!
        }

        override fun getImplLayoutId(): Int {
            return R.layout.dialog_cartoon_photo_selector
        }


        override fun onCreate() {
            super.onCreate()
            // Only the right title-bar action does anything here; it closes the sheet.
            mPopupTitleBar.setOnTitleBarListener(
                object : OnTitleBarListener {
                    override fun onRightClick(titleBar: TitleBar?) {
                        dismiss()
                    }

                    override fun onLeftClick(titleBar: TitleBar?) {
                    }

                    override fun onTitleClick(titleBar: TitleBar?) {
                    }
                })
            mCvTakePhotoView.setOnClickListener {
                // Closes the sheet, records the camera choice, then opens the notice, whose
                // confirm button branches on this value.
                dismiss()
                mActionType = 1
                mLegalNoticePopup.show()
            }
            mCvAlbumView.setOnClickListener {
                // Same sequence as the camera card, but records 2 so the notice's confirm button
                // takes the album path.
                dismiss()
                mActionType = 2
                mLegalNoticePopup.show()
            }
        }
    }

    // 1: take a photo with the camera, 2: pick a photo from the album
    private var mActionType = 1
}
