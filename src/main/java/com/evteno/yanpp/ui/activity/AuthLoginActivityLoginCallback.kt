/*
 * Handles the login response: it toasts the server message. Only on code 1 does it store the
 * mobile number, save the token in the view model and ask the activity to fetch user info.
 */
package com.evteno.yanpp.ui.activity

import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
import com.hjq.http.listener.HttpCallback

/**
 * 登陆操作回调
 */
class AuthLoginActivityLoginCallback(
    private val loginActivity: AuthLoginActivity,
    private val mobile: String)
    : HttpCallback<HttpData<AppApi.AuthLoginApi.AuthLoginApiDataBean>?> (loginActivity){
    override fun onSucceed(result: HttpData<AppApi.AuthLoginApi.AuthLoginApiDataBean>?) {
        super.onSucceed(result)
        loginActivity.toast(result?.message)
        if (result != null && result.isRequestSucceed) {
            //存储登录手机号
            loginActivity.kv.putString("MMKV_USER_MOBILE",  mobile)
            // The token is set before onGetUserInfo is called. A missing userinfo or token leaves
            // the token unset.
            result.getData()?.userinfo?.token?.also { loginActivity.mDataViewModel.setToken(it) }
            loginActivity.onGetUserInfo()
        }
    }
    override fun onFail(e: Exception?) {
        super.onFail(e)
        loginActivity.toast("登录失败")
    }

}
