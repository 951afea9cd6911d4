/*
 * Handles the send-captcha response for the login screen. Non-empty data means the SMS went out,
 * so it toasts, focuses the code field, forces the keyboard visible and starts the countdown.
 * Otherwise it toasts the server message, or a default when that message is empty.
 */
package com.evteno.yanpp.ui.activity.user

import android.text.TextUtils
import android.view.WindowManager
import com.evteno.yanpp.network.model.HttpData
import com.hjq.http.listener.HttpCallback

class AuthLoginActivityCaptchaCallback(private val owner: AuthLoginActivity)
    : HttpCallback<HttpData<String>>(owner) {

    override fun onSucceed(res: HttpData<String>, cache: Boolean) {
        if (!res.getData().isNullOrEmpty()) {
            owner.toast("短信已发送，请注意查收")
            owner.mEtLoginCaptchaView.requestFocus()
            // Bring up the soft keyboard for the captcha input
            owner.activity?.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
            owner.mCdSendCaptchaView.start()
        } else {
            // The message is read twice; the isEmpty check is what guards the !! on the second
            // read.
            owner.toast(if (TextUtils.isEmpty(res.getMessage())) "发送失败" else res.getMessage()!!)
        }
    }

    override fun onFail(e: Exception) {
        owner.toast("发送失败: ${e.message}")
    }
}
