/*
 * The phone-and-SMS-captcha login screen. initView wires the clicks and builds the agreement
 * sentence with tappable spans. initData pre-fills the last saved phone number from MMKV. onClick
 * validates the input and posts EasyHttp requests, each handled by a callback object that receives
 * this activity. onGetUserInfo asks for the profile with the view model's token, but only once the
 * view model reports a login. kv, mDataViewModel and the captcha and countdown views are internal,
 * so they are visible across the module.
 */
package com.evteno.yanpp.ui.activity

import com.evteno.yanpp.ui.activity.main.BrowserActivity
import com.evteno.yanpp.ui.activity.main.HomeActivity
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.evteno.yanpp.R
import com.evteno.yanpp.aop.Log
import com.evteno.yanpp.aop.SingleClick
import com.evteno.yanpp.core.base.AppActivity
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.core.manager.ActivityManager
import com.evteno.yanpp.common.config.AppConfig
import com.evteno.yanpp.core.store.DataViewModel
import com.blankj.utilcode.util.RegexUtils
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.TitleBar
import com.hjq.http.EasyHttp
import com.hjq.shape.view.ShapeButton
import com.hjq.widget.view.CountdownView
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.launch

/**
 * Implements OnEditorActionListener so the keyboard's Done action on the captcha field can trigger
 * the same login path as the button.
 */
class AuthLoginActivity : AppActivity(), TextView.OnEditorActionListener {
    /**
     * Default MMKV store; initData reads the saved number from it under the key
     * "MMKV_USER_MOBILE".
     */
    internal val kv = MMKV.defaultMMKV()

    /**
     * Activity-scoped view model; onGetUserInfo reads its login state and token.
     */
    internal val mDataViewModel: DataViewModel by viewModels()

    /**
     * Each view is looked up lazily on first access, so none may be touched before the layout from
     * getLayoutId is in place.
     */
    private val mEtLoginMobileView: EditText by lazy { findViewById<EditText>(R.id.et_login_mobile) }
    internal val mEtLoginCaptchaView: EditText by lazy { findViewById<EditText>(R.id.et_login_captcha) }
    private val mBtnAuthLoginView: ShapeButton by lazy { findViewById<ShapeButton>(R.id.btn_login) }
    private val mTvAuthProtocolView: TextView by lazy { findViewById<TextView>(R.id.tv_auth_protocol) }
    internal val mCdSendCaptchaView: CountdownView by lazy { findViewById<CountdownView>(R.id.cv_send_captcha) }
    private val mCbAuthProtocol: AppCompatCheckBox by lazy { findViewById<AppCompatCheckBox>(R.id.cb_auth_protocol) }

    override fun getLayoutId(): Int = R.layout.activity_auth_login

    override fun initView() {
        setOnClickListener(mBtnAuthLoginView)
        mEtLoginCaptchaView.setOnEditorActionListener(this)
        // Phone input class gives the captcha field a numeric keypad.
        mEtLoginCaptchaView.inputType = InputType.TYPE_CLASS_PHONE
        // Without LinkMovementMethod the ClickableSpans below would draw but never receive taps.
        mTvAuthProtocolView.movementMethod = LinkMovementMethod.getInstance() // 设置可点击
        // Transparent highlight keeps a tapped span from flashing a coloured background.
        mTvAuthProtocolView.highlightColor = ContextCompat.getColor(this, R.color.transparent)
        // Span offsets are hard-coded against this exact string. 0–12 covers the leading phrase,
        // 12–20 covers 《用户许可协议》 and 21–27 covers 《隐私政策》, leaving 和 at index 20 unstyled. Any
        // wording change must move these numbers.
        mTvAuthProtocolView.text = SpannableStringBuilder("点击登录/注册即代表同意《用户许可协议》和《隐私政策》 ").apply {

            // Tapping the leading grey phrase toggles the agreement checkbox, the same as tapping
            // the box itself.
            setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#959595")
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    mCbAuthProtocol.isChecked = !mCbAuthProtocol.isChecked
                }
            }, 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // The two document spans open BrowserActivity with the service or privacy URL from
            // AppConfig.
            setSpan(TextServiceClick(ContextCompat.getColor(context, R.color.common_molian_primary_color), context, AppConfig.getServiceUrl()), 12, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(TextPrivacyClick(ContextCompat.getColor(context, R.color.common_molian_primary_color), context, AppConfig.getPrivacyUrl()), 21, 27, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }


        // The countdown view and the button both route to onClick below, which switches on the
        // view id.
        mCdSendCaptchaView.setOnClickListener(this)
        mBtnAuthLoginView.setOnClickListener(this)
    }

    /**
     * Nested rather than inner classes, so each takes the colour, Context and URL explicitly
     * instead of reaching into the activity.
     */
    class TextServiceClick(val textColor: Int, val context: Context, val uri: String) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = textColor
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            BrowserActivity.start(context, uri)
        }
    }

    class TextPrivacyClick(val textColor: Int, val context: Context, val uri: String) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = textColor
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            BrowserActivity.start(context, uri)
        }

    }

    override fun initData() {
        // The field is only filled when a non-empty number was saved; otherwise it keeps its
        // layout default.
        kv.getString("MMKV_USER_MOBILE", "").let { if (!TextUtils.isEmpty(it)) mEtLoginMobileView.setText(it) }
    }

    @SingleClick
    override fun onClick(view: View) {
        when (view.id) {
            R.id.cv_send_captcha -> {
                val mobile = mEtLoginMobileView.text
                // The raw Editable is checked as a CharSequence and is only converted to a String
                // for the request.
                if (RegexUtils.isMobileSimple(mobile)) {
                    EasyHttp.post(this).api(AppApi.AuthLoginSendCaptchaApi().setMobile(mobile.toString())).request(AuthLoginActivityCaptchaCallback(this))
                } else {
                    toast("手机号码不正确")
                    // An invalid number shows a toast and shakes the field, and no request is
                    // sent.
                    mEtLoginMobileView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                }
            }
            R.id.btn_login -> {
                // The keyboard is hidden before validation so toasts and shakes are visible.
                hideKeyboard(currentFocus)
                val mobile = mEtLoginMobileView.text.toString()
                val captcha = mEtLoginCaptchaView.text.toString()
                // Checks run in order and stop at the first failure. For example, a valid number
                // with captcha "123" fails the length-4 test: a toast appears, the captcha field
                // shakes, and the agreement box is never checked.
                when {
                    !RegexUtils.isMobileSimple(mobile) -> {
                        // A bad number only shakes the field here, with no toast.
                        mEtLoginMobileView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                    }
                    captcha.length != 4 -> {
                        toast("请输入验证码")
                        mEtLoginCaptchaView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                    }
                    !mCbAuthProtocol.isChecked -> {
                        toast("请先同意用户协议")
                    }
                    else -> {
                        // The login request carries the device OAID along with the phone and
                        // captcha. The callback also receives the phone number.
                        EasyHttp.post(this).api(AppApi.AuthLoginApi().setMobile(mobile).setCaptcha(captcha).setDeviceId(DeviceIdentifier.getOAID(this)))
                                .request(AuthLoginActivityLoginCallback(this, mobile))
                    }
                }
            }
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        //如果是回车键，按钮有效，点击登录
        if (actionId == EditorInfo.IME_ACTION_DONE && mBtnAuthLoginView.isEnabled) {
            onClick(mBtnAuthLoginView)
            return true
        }
        return false
    }

    /**
     * White navigation bar; false for dark font gives light status-bar icons.
     */
    override fun createStatusBarConfig(): ImmersionBar = super.createStatusBarConfig()
            .navigationBarColor(R.color.white)
            .statusBarDarkFont(false)

    /**
     * 只剩登录页时，返回后打开 HomeActivity
     *
     * @param titleBar TitleBar?
     */
    override fun onLeftClick(titleBar: TitleBar) =
            when (ActivityManager.getInstance().activitySet.size) {
                // When this is the only tracked activity, back would leave nothing underneath, so
                // the page closes and opens HomeActivity instead.
                1 -> {
                    finish()
                    startActivity(HomeActivity::class.java)
                }
                else -> super.onLeftClick(titleBar)
            }

    /**
     * 获取用户信息
     */
    internal fun onGetUserInfo() {
        // Nothing is sent unless the view model reports a login; the request is launched in the
        // activity's lifecycle scope.
        if (mDataViewModel.isLogin()) lifecycleScope.launch {
            EasyHttp.post(this@AuthLoginActivity).api(AppApi.AuthGetUserInfoApi().setToken(mDataViewModel.token.value))
                    .request(AuthLoginActivityUserInfoCallback(this@AuthLoginActivity))
        }
    }

    companion object {
        /**
         * Extra keys for the phone and password passed by start.
         */
        private const val INTENT_KEY_IN_PHONE = "phone"
        private const val INTENT_KEY_IN_PASSWORD = "password"

        @Log
        fun start(context: Context, phone: String?, password: String?) {
            val intent = Intent(context, AuthLoginActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_PHONE, phone)
            intent.putExtra(INTENT_KEY_IN_PASSWORD, password)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK
            // because there is no current task to join.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

    }
}
