/*
 * Handles the user-info request made during login. A successful response stores the user info in
 * the screen's view model. When the request ends, whether it succeeded or failed, the login screen
 * closes.
 */
package com.evteno.yanpp.ui.activity.user

import com.evteno.yanpp.core.manager.ActivityManager
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
import com.evteno.yanpp.ui.activity.main.HomeActivity
import com.hjq.http.listener.HttpCallback
import okhttp3.Call

class AuthLoginActivityUserInfoCallback(private val owner: AuthLoginActivity) :
    HttpCallback<HttpData<AppApi.AuthGetUserInfoApi.AuthUserInfoBean>>(owner) {
    override fun onSucceed(result: HttpData<AppApi.AuthGetUserInfoApi.AuthUserInfoBean>) {
        super.onSucceed(result)
        // Data is stored only when the response reports success and carries data. Otherwise
        // nothing is set, but onEnd still closes the screen.
        if (result.isRequestSucceed()) {
            result.getData()?.let {
                owner.mDataViewModel.setUserInfo(it)
            }
        }
    }

    override fun onFail(e: Exception) {
        super.onFail(e)
    }

    override fun onEnd(call: Call) {
        super.onEnd(call)
        // Open the home screen when the login screen is the only one left
        if (ActivityManager.getInstance().activitySet.size == 1) {
            // A count of one means this login screen is the only tracked activity, so home opens
            // before finish to keep a screen on the stack.
            owner.startActivity(HomeActivity::class.java)
        }
        owner.finish()
    }
}
