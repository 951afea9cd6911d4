/*
 * Shows the account tab: the user's mobile number and VIP end date, plus entry points for buying
 * VIP, viewing service and privacy pages, a contact dialog, and logout or account-removal prompts.
 * State comes from a DataViewModel shared with the host activity. Its token and userInfo LiveData
 * drive the labels: an empty token resets them, and a user info update while logged in fills them.
 * Each onResume fetches user info over HTTP and stores it in the view model, which fires the
 * userInfo observer. onResume and onPause also toggle FLAG_SECURE on the activity window when the
 * config asks for it.
 */
package com.evteno.yanpp.ui.fragment

import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.evteno.yanpp.R
import com.evteno.yanpp.core.base.TitleBarFragment
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.glide.GlideApp
import com.evteno.yanpp.common.config.AppConfig
import com.evteno.yanpp.core.store.DataViewModel
import com.evteno.yanpp.ui.activity.user.AuthLoginActivity
import com.evteno.yanpp.ui.activity.main.BrowserActivity
import com.evteno.yanpp.ui.activity.main.HomeActivity
import com.evteno.yanpp.ui.activity.user.VipActivity
import com.evteno.yanpp.ui.dialog.MessageDialog
import com.evteno.yanpp.network.model.HttpData
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.hjq.shape.view.ShapeButton
import com.hjq.widget.view.SwitchButton
import kotlinx.coroutines.launch
import okhttp3.Call

/**
 * desc  : 个人中心
 */
class TabBarMineFragment : TitleBarFragment<HomeActivity>() {

    /**
     * Scoped to the host activity, so login state and user info are the same objects the activity
     * and its other fragments see.
     */
    private val mDataViewModel: DataViewModel by activityViewModels()

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initView() {
        // Asks for light status bar icons on this screen.
        getStatusBarConfig().statusBarDarkFont(false);

        // Logged-out users are sent to the login screen instead of the VIP screen.
        mBtnVipChargeView.setOnClickListener {
            if (mDataViewModel.isLogin()) {
                startActivity(VipActivity::class.java)
            } else
                onToLogin()
        }

        mLayoutService.setOnClickListener {
            BrowserActivity.start(requireContext(), AppConfig.getServiceUrl())
        }

        mLayoutPrivacy.setOnClickListener {
            BrowserActivity.start(requireContext(), AppConfig.getPrivacyUrl())
        }

        mLayoutContact.setOnClickListener {
            // A new bottom-sheet-style dialog is built and shown on every tap; nothing holds a
            // reference to it.
            BaseDialog.Builder<BaseDialog.Builder<*>>(requireContext())
                .setAnimStyle(AnimAction.ANIM_IOS)
                .setContentView(R.layout.fragment_mine_contact)
                .show()
        }

        mSwitchButtonIndividualityPush.setColor(ContextCompat.getColor(requireContext(),
            R.color.common_molian_primary_color), ContextCompat.getColor(requireContext(),
            R.color.common_text_hint_color));

        // One dialog instance, built once here, serves both the logout and remove-account buttons;
        // each click sets its message just before showing it. Its confirm handler always calls
        // logout, whichever button opened it. attachActivity!! throws if the fragment is not
        // attached when initView runs.
        val dialog = MessageDialog.Builder(attachActivity!!.getContext())
            .setAnimStyle(AnimAction.ANIM_IOS)
            .setTitle("系统提示")
            .setConfirm(getString(R.string.common_confirm))
            .setCancel(getString(R.string.common_cancel))
            .setListener(object: MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog) {
                    mDataViewModel.logout()
                }
                override fun onCancel(dialog: BaseDialog) {
                }
            })

        mBtnLogout.setOnClickListener {
            if (mDataViewModel.isLogin()) {
                dialog
                    .setMessage("是否要退出登录?")
                    .show()
            } else {
                onToLogin()
            }
        }

        mLayoutRemoveAccount.setOnClickListener {
            if (mDataViewModel.isLogin()) {
                dialog
                    .setMessage("是否要注销账号?")
                    .show()
            } else {
                onToLogin()
            }
        }

        mDataViewModel.run {
            // Handles only the empty or null token case, resetting labels and hiding the VIP row;
            // a non-empty token changes nothing here, and the labels are filled by the userInfo
            // observer.
            token.observe(this@TabBarMineFragment) {
                if (TextUtils.isEmpty(it)) {
                    mTvMobile.text = "未登录"
                    mTvVipEndDate.text = ""
                    mLyVipEndDate.visibility = View.GONE
                    mBtnLogout.setText("未登录")
                }
            }
            userInfo.observe(this@TabBarMineFragment) {

                // Updates arriving while logged out are ignored, so a late user info response
                // cannot overwrite the logged-out labels.
                if (mDataViewModel.isLogin()) {
                    mTvMobile.text = it?.mobile

                    // Any value other than the fixed literal shows the row. A null user or null
                    // date also passes the check, so the row becomes visible with empty text.
                    if (it?.vip_end_date != "2000-01-01") {
                        mTvVipEndDate.text = it?.vip_end_date
                        mLyVipEndDate.visibility = View.VISIBLE
                    } else {
                        mTvVipEndDate.text = ""
                        mLyVipEndDate.visibility = View.GONE
                    }

                    mBtnLogout.setText("退出登录")
                }
            }
        }

        // CenterCrop runs first to fill the square, then CircleCrop masks it round.
        GlideApp.with(this)
            .load(R.drawable.imgs_logo)
            .transform(MultiTransformation(CenterCrop(), CircleCrop()))
            .into(mIvMineLogoView)

    }

    private fun onToLogin() {
        startActivity(AuthLoginActivity::class.java)
    }

    /**
     * Does nothing when logged out. A success with data calls setUserInfo, which fires the
     * userInfo observer in initView. A server-side failure shows a toast. A success with null data
     * changes nothing. The token is read from LiveData at call time, so it may be null.
     */
    private fun onGetUserInfo() {
        if (mDataViewModel.isLogin()) {
            lifecycleScope.launch {
                EasyHttp.post(this@TabBarMineFragment)
                    .api(
                        AppApi.AuthGetUserInfoApi()
                            .setToken(mDataViewModel.token.value)
                    )
                    .request(object : HttpCallback<HttpData<AppApi.AuthGetUserInfoApi.AuthUserInfoBean>>(this@TabBarMineFragment) {
                        override fun onSucceed(result: HttpData<AppApi.AuthGetUserInfoApi.AuthUserInfoBean>) {
                            super.onSucceed(result)

                            if (result.isRequestSucceed()) {
                                result.data?.let {
                                    mDataViewModel.setUserInfo(it)
                                }
                            } else
                                toast("获取用户信息失败")
                        }

                        // Adds nothing to the base callback handling.
                        override fun onFail(e: Exception) {
                            super.onFail(e)
                        }

                        override fun onEnd(call: Call) {
                            super.onEnd(call)
                        }
                    })

            }
        }
    }

    override fun initData() {}

    /**
     * Inverts whatever the base class returns, so this fragment's status bar handling is the
     * opposite of the base default.
     */
    override fun isStatusBarEnabled(): Boolean {
        return !super.isStatusBarEnabled()
    }

    /**
     * Each lookup runs on first access, which happens in initView after the layout exists. The !!
     * throws if the layout lacks the id.
     */
    private val mTvMobile: TextView by lazy { findViewById(R.id.tv_mobile)!! }
    private val mTvVipEndDate: TextView by lazy { findViewById(R.id.tv_vip_end_date)!! }
    private val mLyVipEndDate: LinearLayout by lazy { findViewById(R.id.ly_vip_end_date)!! }
    private val mBtnLogout: ShapeButton by lazy { findViewById(R.id.btn_transform)!! }
    private val mIvMineLogoView: ImageView by lazy { findViewById(R.id.iv_mine_logo)!! }
    private val mBtnVipChargeView: AppCompatButton by lazy { findViewById(R.id.btn_vip_charge)!! }
    private val mLayoutService: LinearLayout by lazy { findViewById(R.id.layout_service)!! }
    private val mLayoutPrivacy: LinearLayout by lazy { findViewById(R.id.layout_privacy)!! }
    private val mLayoutContact: LinearLayout by lazy { findViewById(R.id.layout_contact)!! }
    private val mSwitchButtonIndividualityPush: SwitchButton by lazy { findViewById(R.id.sb_individuality_push)!! }
    private val mLayoutRemoveAccount: LinearLayout by lazy { findViewById(R.id.layout_remove_account)!! }

    override fun onResume() {
        super.onResume()
        // Refreshes user info every time the tab becomes visible again, for example after
        // returning from login or VIP purchase.
        onGetUserInfo()

        // Screenshots are allowed while this tab is resumed, and onPause restores the secure flag
        // for the rest of the activity.
        if (AppConfig.disAbleScreenShot()) {
            // 关闭屏幕防截屏
            attachActivity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        LogUtils.d(TabBarMineFragment::class.simpleName, "onResume+++++++++++")
    }

    override fun onPause() {
        super.onPause()

        // Mirrors onResume: passing FLAG_SECURE as both value and mask sets only that bit and
        // leaves other window flags unchanged.
        if (AppConfig.disAbleScreenShot()) {
            // 开启屏幕防截屏
            attachActivity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }
}
