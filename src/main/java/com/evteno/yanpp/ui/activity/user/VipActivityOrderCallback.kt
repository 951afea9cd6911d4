/*
 * Handles the reply to a VIP order request for VipActivity. On success the returned order goes to
 * Alipay with its pay string, or to WeChat Pay after the selected item is saved to MMKV. Any other
 * reply shows a toast.
 */
package com.evteno.yanpp.ui.activity.user

import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
import com.hjq.http.listener.HttpCallback
import com.tencent.mmkv.MMKV

class VipActivityOrderCallback(
    private val owner: VipActivity,
    private val selectedItem: AppApi.VipTypeListApi.VipTypeBean
) : HttpCallback<HttpData<AppApi.VipOrderApi.VipOrderBean>>(owner) {

    override fun onSucceed(result: HttpData<AppApi.VipOrderApi.VipOrderBean>) {
        if (result.isRequestSucceed()) {
            // getData is asserted non-null, so a succeeded reply that carries no data throws here.
            val bean = result.getData()!!
            if (owner.mCurrentPayType == VipActivity.PayType.ALI_PAY) {
                owner.toAliPay(bean.pay_str)
            } else {
                // Remember the purchased item for the WeChat pay result callback
                val mmkv = MMKV.defaultMMKV()
                // Type 5 is saved as "points" and every other type as "vip".
                mmkv.encode(
                    "wx_pay_item_type",
                    if (selectedItem.type == 5) "points" else "vip"
                )
                mmkv.encode("wx_pay_item_title", selectedItem.title ?: "")
                mmkv.encode("wx_pay_item_id", selectedItem.id.toString())
                // A price string of "30" is stored as 30, while "29.9" or a null price is stored
                // as 0.
                mmkv.encode("wx_pay_item_price", selectedItem.ad_price?.toIntOrNull() ?: 0)

                owner.toWechatPay(bean)
            }
        } else {
            owner.toast("支付失败")
        }
    }

    override fun onFail(e: Exception) {
        owner.toast("获取 vip 列表失败")
    }
}
