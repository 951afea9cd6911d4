/*
 * Stores the fetched user info in the login screen's view model on code 1. Then, in onEnd, which
 * follows the request's result, it closes the login screen.
 */
package com.evteno.yanpp.ui.activity

import com.evteno.yanpp.ui.activity.main.HomeActivity
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
import com.evteno.yanpp.core.manager.ActivityManager
import com.hjq.http.listener.HttpCallback
import okhttp3.Call

/**
 * 获取用户信息
 */
class AuthLoginActivityUserInfoCallback(
    private val loginActivity: AuthLoginActivity
) : HttpCallback<HttpData<AppApi.AuthGetUserInfoApi.AuthUserInfoBean>>(loginActivity) {
    override fun onSucceed(result: HttpData<AppApi.AuthGetUserInfoApi.AuthUserInfoBean>) {
        super.onSucceed(result)
        if (result.isRequestSucceed) {
            result.getData()?.let { loginActivity.mDataViewModel.setUserInfo(it) }
        } else {
            loginActivity.toast("获取用户信息失败")
        }
    }

    override fun onFail(e: Exception?) {
        super.onFail(e)
    }

    override fun onEnd(call: Call?) {
        // A set size of 1 means the login screen is the only live activity, so the home screen is
        // started before finishing. With 2 or more, the login screen just finishes.
        super.onEnd(call)
        //登录界面是唯一的界面时，需要加载 首页
        if (ActivityManager.getInstance().activitySet.size == 1) {
            //启动首页
            loginActivity.startActivity(HomeActivity :: class. java)
        }
        //关闭登录界面
        loginActivity.finish()
    }
}
