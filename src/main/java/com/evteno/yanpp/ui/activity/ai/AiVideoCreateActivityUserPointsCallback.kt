/*
 * Handles the user-info response by copying the user's score into myPoints.
 */
package com.evteno.yanpp.ui.activity.ai

import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
import com.hjq.http.listener.HttpCallback

class AiVideoCreateActivityUserPointsCallback(private val activity: AiVideoCreateActivity) :
    HttpCallback<HttpData<AppApi.AuthGetUserInfoApi.AuthUserInfoBean>>(activity)
{
    override fun onSucceed(data: HttpData<AppApi.AuthGetUserInfoApi.AuthUserInfoBean>?) {
        // Missing data keeps the previous myPoints.
        if (data?.data != null) {
            activity.myPoints = data.data!!.score.toInt()
        }
    }
    /**
     * A failure leaves the last known points on screen.
     */
    override fun onFail(e: Exception?) {
        // 忽略
    }
}
