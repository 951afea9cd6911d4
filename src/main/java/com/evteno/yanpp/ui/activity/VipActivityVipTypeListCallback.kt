/*
 * Loads the VIP type list into the activity's adapter on code 1. A non-success code and a failed
 * request both show the same failure toast.
 */
package com.evteno.yanpp.ui.activity

import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
import com.hjq.http.listener.HttpCallback

class VipActivityVipTypeListCallback(private val activity: VipActivity):
    HttpCallback<HttpData<MutableList<AppApi.VipTypeListApi.VipTypeBean>>>(activity) {
    override fun onSucceed(result: HttpData<MutableList<AppApi.VipTypeListApi.VipTypeBean>>) {
        if (result.isRequestSucceed()) {
            activity.mRvVipTypeAdapter.setNewData( result.data )
        } else
            activity.toast("获取 vip 列表失败")
    }

    override fun onFail(e: Exception?) {
        activity.toast("获取 vip 列表失败")
    }
}
