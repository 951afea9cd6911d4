package com.evteno.yanpp.ui.activity

import com.evteno.yanpp.http.api.AppApi
import com.evteno.yanpp.http.model.HttpData
import com.evteno.yanpp.manager.ActivityManager
import com.hjq.http.listener.HttpCallback
import okhttp3.Call

/**
 * 获取用户信息
 */
class AuthLoginActivityOnGetUserInfoClosure1x1(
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
        super.onEnd(call)
        //登录界面是唯一的界面时，需要加载 首页
        if (ActivityManager.getInstance().getActivitySet().size == 1) {
            //启动首页
            loginActivity.startActivity(HomeActivity :: class. java)
        }
        //关闭登录界面
        loginActivity.finish()
    }
}
