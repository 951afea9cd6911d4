/*
 * Fills VipActivity's full VIP type list from the server reply and redraws the current tab from
 * it. A failed reply or a network error only shows a toast and leaves the old list as it was.
 */
package com.evteno.yanpp.ui.activity.user

import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
import com.hjq.http.listener.HttpCallback

class VipActivityVipTypeListCallback(private val owner: VipActivity) :
    HttpCallback<HttpData<List<AppApi.VipTypeListApi.VipTypeBean>>>(owner) {
    override fun onSucceed(result: HttpData<List<AppApi.VipTypeListApi.VipTypeBean>>) {
        if (result.isRequestSucceed()) {
            // Clearing first makes a repeated request replace the list instead of appending
            // duplicates.
            owner.mAllVipTypeList.clear()
            owner.mAllVipTypeList.addAll(result.getData()!!)
            owner.switchTab(owner.mCurrentTabType)
        } else {
            owner.toast("获取 vip 列表失败")
        }
    }

    override fun onFail(e: Exception) {
        owner.toast("获取 vip 列表失败")
    }
}
