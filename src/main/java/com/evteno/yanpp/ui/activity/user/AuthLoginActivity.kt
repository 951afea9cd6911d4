/*
 * Runs a phone-number and SMS-code login screen. The mobile field is prefilled from MMKV. The
 * send-code control and the login button both go through onClick, which checks the input before
 * posting requests through EasyHttp. A successful login stores the mobile and the token, reports a
 * register event and then asks for the user's info, which is handled by
 * AuthLoginActivityUserInfoCallback. The protocol line is a spannable text with three clickable
 * ranges: one toggles the agreement checkbox and two open web pages. onDestroy detaches listeners
 * and text before calling the superclass.
 */
package com.evteno.yanpp.ui.activity.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.evteno.yanpp.R
import com.evteno.yanpp.aop.SingleClick
import com.evteno.yanpp.common.config.AppConfig
import com.evteno.yanpp.core.base.AppActivity
import com.evteno.yanpp.core.manager.ActivityManager
import com.evteno.yanpp.core.store.DataViewModel
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
import com.evteno.yanpp.ui.activity.main.BrowserActivity
import com.evteno.yanpp.ui.activity.main.HomeActivity
import com.evteno.yanpp.utils.CommonUtil
import com.blankj.utilcode.util.RegexUtils
import com.bytedance.ads.convert.event.ConvertReportHelper
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.TitleBar
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.hjq.shape.view.ShapeButton
import com.hjq.toast.ToastUtils
import com.hjq.widget.view.CountdownView
import com.tencent.mmkv.MMKV
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

/**
 *    desc   : 验证码登录界面
 */
class AuthLoginActivity : AppActivity(), OnEditorActionListener {
    companion object {
        private const val INTENT_KEY_IN_PHONE = "phone"
        private const val INTENT_KEY_IN_PASSWORD = "password"

        /**
         * Puts the phone and password into the intent as extras; a null value is stored as a null
         * extra.
         */
        fun start(context: Context, phone: String?, password: String?) {
            val intent =
                Intent(context, AuthLoginActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_PHONE, phone)
            intent.putExtra(INTENT_KEY_IN_PASSWORD, password)
            // Starting an activity from a non-Activity context such as the Application needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            if (context !is Activity) { // 如果不是Activity的上下文就需要加Task标记
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Holds the last mobile that logged in successfully under "MMKV_USER_MOBILE"; login success
     * writes it and initData reads it back.
     */
    internal val kv: MMKV = MMKV.defaultMMKV()
    internal val mDataViewModel: DataViewModel by viewModels()

    private val mEtLoginMobileView: EditText by lazy { findViewById(R.id.et_login_mobile) }
    internal val mEtLoginCaptchaView: EditText by lazy { findViewById(R.id.et_login_captcha) }
    private val mBtnAuthLoginView: ShapeButton by lazy { findViewById(R.id.btn_login) }
    private val mTvAuthProtocolView: TextView by lazy { findViewById(R.id.tv_auth_protocol) }
    internal val mCdSendCaptchaView: CountdownView by lazy { findViewById(R.id.cv_send_captcha) }
    internal val mCbAuthProtocol: AppCompatCheckBox by lazy { findViewById(R.id.cb_auth_protocol) }

    override fun getLayoutId(): Int {
        return R.layout.activity_auth_login
    }

    override fun initView() {
        setOnClickListener(mBtnAuthLoginView)
        mEtLoginCaptchaView.setOnEditorActionListener(this)

        // 验证码输入框使用电话号码键盘
        mEtLoginCaptchaView.inputType = InputType.TYPE_CLASS_PHONE
        // 设置部分文本点击事件
        mTvAuthProtocolView.movementMethod = LinkMovementMethod.getInstance()
        // 设置部分文本高亮颜色
        mTvAuthProtocolView.highlightColor = ContextCompat.getColor(this, R.color.transparent)
        // The string's character ranges are: 0–12 is "点击登录/注册即代表同意", 12–20 is "《用户许可协议》" and 21–27
        // is "《隐私政策》". Index 20 ("和") and the trailing space at 27 are in no span, so taps there
        // do nothing. Editing this text means recounting every index below.
        mTvAuthProtocolView.text = SpannableStringBuilder("点击登录/注册即代表同意《用户许可协议》和《隐私政策》 ").apply {
            // 设置部分文字点击事件
            setSpan(CheckBoxClickSpan(this@AuthLoginActivity), 0, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The service-agreement span covers indices 12–20 and opens AppConfig.getServiceUrl()
            // in BrowserActivity when tapped.
            setSpan(
                TextServiceClick(
                    ContextCompat.getColor(context, R.color.common_molian_primary_color),
                    context,
                    AppConfig.getServiceUrl()
                ), 12, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The privacy span covers indices 21–27; being INCLUSIVE_EXCLUSIVE, text inserted at
            // index 21 would also take on this span.
            setSpan(
                TextPrivacyClick(
                    ContextCompat.getColor(context, R.color.common_molian_primary_color),
                    context,
                    AppConfig.getPrivacyUrl()
                ), 21, 27, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        // Routes taps on the countdown view into onClick, where the cv_send_captcha branch sends
        // the code request.
        this.mCdSendCaptchaView.setOnClickListener(this)
        this.mBtnAuthLoginView.setOnClickListener(this)
    }

    override fun initData() {
        // An empty default means that with no stored mobile, the field is left as the layout set
        // it.
        val mobile = kv.getString("MMKV_USER_MOBILE", "")
        if (!TextUtils.isEmpty(mobile)) {
            mEtLoginMobileView.setText(mobile)
        }
    }

    /**
     * [View.OnClickListener]
     */
    @SingleClick
    override fun onClick(view: View) {
        // Both branches are reached by tapping the views or, for login, through onEditorAction
        // calling onClick directly.
        when (view.id) {
            R.id.cv_send_captcha -> {
                val mobile: Editable = this.mEtLoginMobileView.text
                // The code is only requested when the raw field text passes the simple mobile
                // check; otherwise the user gets a toast and a shake animation and no request is
                // sent.
                if (RegexUtils.isMobileSimple(mobile)) {
                    EasyHttp.post(this)
                        .api(AppApi.AuthLoginSendCaptchaApi().setMobile(mobile.toString()))
                        .request(AuthLoginActivityCaptchaCallback(this))
                } else {
                    toast("手机号码不正确")
                    mEtLoginMobileView.startAnimation(
                        AnimationUtils.loadAnimation(context, R.anim.shake_anim)
                    )
                }
            }
            R.id.btn_login -> {
                // 隐藏软键盘
                hideKeyboard(currentFocus)
                // Validation runs in a fixed order and stops at the first failure: mobile format,
                // then code length, then agreement.
                val mobile = this.mEtLoginMobileView.text.toString()
                val captcha = this.mEtLoginCaptchaView.text.toString()
                if (!RegexUtils.isMobileSimple(mobile)) {
                    mEtLoginMobileView.startAnimation(
                        AnimationUtils.loadAnimation(context, R.anim.shake_anim)
                    )
                    // A bad mobile only shakes the field, with no toast, unlike the other two
                    // checks.
                    return
                }
                // The code must be exactly 4 characters, so "123" and "12345" are both rejected;
                // the content itself is not checked here.
                if (captcha.length != 4) {
                    toast("请输入验证码")
                    mEtLoginCaptchaView.startAnimation(
                        AnimationUtils.loadAnimation(context, R.anim.shake_anim)
                    )
                    return
                }
                // Both fields can be valid and the request still blocked until the checkbox is
                // ticked, either directly or through CheckBoxClickSpan.
                if (!mCbAuthProtocol.isChecked) {
                    toast("请先同意用户协议")
                    return
                }
                // The Android ID is sent twice, as both deviceId and androidId, together with the
                // fixed platform "android".
                EasyHttp.post(this)
                    .api(
                        AppApi.AuthLoginApi()
                            .setMobile(mobile)
                            .setCaptcha(captcha)
                            .setDeviceId(CommonUtil.getAndroidId(this))
                            .setAndroidId(CommonUtil.getAndroidId(this))
                            .setPlatform("android")
                    )
                    .request(object : HttpCallback<HttpData<AppApi.AuthLoginApi.AuthLoginApiDataBean>>(this@AuthLoginActivity) {
                        override fun onSucceed(result: HttpData<AppApi.AuthLoginApi.AuthLoginApiDataBean>?) {
                            super.onSucceed(result)
                            // A null body and a body whose isRequestSucceed() is false are both
                            // treated as failures; the toast shows the server message, or null
                            // when the body is null.
                            if (result == null || !result.isRequestSucceed()) {
                                // 提示失败原因
                                toast(result?.message)
                                return
                            }
                            // 缓存手机号码
                            kv.putString("MMKV_USER_MOBILE", mobile)
                            // 将用户信息保存到 ViewModel 数据共享容器中
                            result.data?.userinfo?.token?.let { mDataViewModel.setToken(it) }
                            ConvertReportHelper.onEventRegister("phone", true)
                            onGetUserInfo()
                        }

                        // A non-null exception shows its own message and returns early, and only a
                        // null exception falls through to the generic "登录失败" toast.
                        override fun onFail(e: Exception?) {
                            super.onFail(e)
                            // 提示错误原因
                            e?.run {
                                this@AuthLoginActivity.toast(e.message)
                                return
                            }
                            toast("登录失败")
                        }
                    })
            }
        }
    }

    /**
     * The keyboard Done key on the code field triggers login only while the button is enabled.
     * Returning true consumes the action, and any other action id returns false so the IME's
     * default handling runs.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) { // 隐藏输入法并发出登录的请求事件
            if (mBtnAuthLoginView.isEnabled) {
                onClick(mBtnAuthLoginView)
                return true
            }
        }
        return false
    }

    /**
     * Takes the base status-bar setup, sets a white navigation bar and keeps light status-bar
     * text.
     */
    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig()
            .navigationBarColor(R.color.white) // 指定导航栏背景颜色
            .statusBarDarkFont(false)
    }

    /**
     * [TitleBar.OnTitleBarListener]
     */
    override fun onLeftClick(titleBar: TitleBar) {
        // 查看堆栈界面
        val stackManager = ActivityManager.getInstance() // 如果当前只剩下了这个界面
        // When this is the only tracked activity, going back would leave the app with no screen,
        // so it finishes itself and opens HomeActivity instead of the default back handling.
        if (stackManager.activitySet.size == 1) { // 销毁掉当前的界面
            finish() // 跳转到首页
            startActivity(HomeActivity::class.java)
        } else {
            super.onLeftClick(titleBar)
        }
    }

    /**
     * [onGetUserInfo] 获取用户信息
     */
    internal fun onGetUserInfo() {
        // Does nothing unless the view model reports a logged-in state, so a login response
        // without a token ends here.
        if (!mDataViewModel.isLogin()) {
            return
        }
        // The coroutine only starts the request; the result arrives through
        // AuthLoginActivityUserInfoCallback, and the token is read from the view model at launch
        // time.
        lifecycleScope.launch {
            EasyHttp.post(this@AuthLoginActivity)
                .api(AppApi.AuthGetUserInfoApi().setToken(mDataViewModel.token.value))
                .request(AuthLoginActivityUserInfoCallback(this@AuthLoginActivity))
        }
    }

    /**
     * A span that draws in the given color with no underline and opens its URL in BrowserActivity
     * when tapped.
     */
    class TextServiceClick(
        val textColor: Int,
        context: Context,
        val uri: String
    ) :
        ClickableSpan() {
        /**
         * Holds the context weakly, so the span kept by the TextView does not hold the activity in
         * memory.
         */
        private val contextRef: WeakReference<Context>

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = textColor
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            // If the context has already been collected, the tap is ignored.
            val context = contextRef.get() ?: return
            BrowserActivity.start(context, uri)
        }

        init {
            contextRef = WeakReference(context)
        }
    }

    /**
     * Built the same way as TextServiceClick; it is the span used for the privacy-policy range.
     */
    class TextPrivacyClick(val textColor: Int, context: Context, val uri: String) :
        ClickableSpan() {
        private val contextRef: WeakReference<Context>

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = textColor
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            val context = contextRef.get() ?: return
            BrowserActivity.start(context, uri)
        }

        init {
            contextRef = WeakReference(context)
        }
    }

    /**
     * Clears the spannable text and movement method and removes listeners before the superclass
     * teardown, dropping the views' links back to this activity.
     */
    override fun onDestroy() {
        mTvAuthProtocolView.text = ""
        mTvAuthProtocolView.movementMethod = null
        mEtLoginMobileView.setText("")
        mEtLoginMobileView.setOnEditorActionListener(null)
        mEtLoginCaptchaView.setText("")
        mEtLoginCaptchaView.setOnEditorActionListener(null)
        mBtnAuthLoginView.setOnClickListener(null)
        mCdSendCaptchaView.setOnClickListener(null)

        // 隐藏软件盘，防止内存泄露
        try {
            // Hides the soft keyboard using the decor view's window token and clears focus on both
            // fields. Any exception from this step is caught and ignored, so destruction always
            // continues.
            getSystemService(INPUT_METHOD_SERVICE).let {
                (it as? InputMethodManager)?.let { inputMethodManager ->
                        window?.decorView?.windowToken?.let { token ->
                            inputMethodManager.hideSoftInputFromWindow(token, 0)
                        }
                        currentFocus?.clearFocus()
                        mEtLoginMobileView.clearFocus()
                        mEtLoginCaptchaView.clearFocus()
                    }
            }
        } catch (e: Exception) {
        }

        // Cancels any pending toast so it does not outlive the screen.
        ToastUtils.cancel()  // 取消所有的Toast
        super.onDestroy()
    }

    override fun onSucceed(result: Any) {}
    /**
     * A span over the leading phrase that toggles the agreement checkbox, so tapping the sentence
     * acts like tapping the box; it is drawn in grey with no underline.
     */
    class CheckBoxClickSpan(activity: AuthLoginActivity) : ClickableSpan() {
        private val activityRef: WeakReference<AuthLoginActivity>
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#959595")
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            // When the activity has already been collected, the tap does nothing.
            activityRef.get()?.run {
                mCbAuthProtocol.isChecked = !mCbAuthProtocol.isChecked
            }
        }

        init {
            activityRef = WeakReference(activity)
        }
    }
}
