/*
 * Handles the send-code request for AuthLoginActivity. Success is judged by non-empty returned
 * data, not by the response code.
 */
package com.evteno.yanpp.ui.activity

import android.text.TextUtils
import android.view.WindowManager
import com.evteno.yanpp.network.model.HttpData
import com.hjq.http.listener.HttpCallback

/**
 * 验证码回调
 */
class AuthLoginActivityCaptchaCallback(
    private val loginActivity: AuthLoginActivity
) :HttpCallback<HttpData<String>>(loginActivity){
    //发送成功后验证码编辑框获取焦点并弹出键盘
    override fun onSucceed(res: HttpData<String>, cache: Boolean) {
        if (res.getData() != null && res.getData() != "") {
            loginActivity.toast("短信已发送，请注意查收")
            loginActivity.mEtLoginCaptchaView.requestFocus()
            // Forces the keyboard open for the captcha field, then starts the resend countdown.
            loginActivity.activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            loginActivity.mCdSendCaptchaView.start()
            return
        }
        // Falls back to a fixed failure text when the server message is null or empty.
        loginActivity.toast(if (TextUtils.isEmpty(res.getMessage())) "发送失败"else res.getMessage()!!)
    }

    override fun onFail(e: Exception) {
        loginActivity.toast("发送失败: " + e.message)
    }
}
