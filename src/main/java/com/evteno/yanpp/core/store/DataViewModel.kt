/*
 * Keeps the login token and the user profile in LiveData backed by the default MMKV store, and
 * keeps the network "token" header in step with the token. Each LiveData is built lazily on first
 * access, and loads its starting value from MMKV at that point. The setters write LiveData first,
 * then storage (setToken also sets the header in between). onResumeRead reloads both from storage,
 * and logout clears the LiveData before removeLocalTokenInfo clears the header and storage.
 */
package com.evteno.yanpp.core.store

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evteno.yanpp.network.api.AppApi
import com.alibaba.fastjson.JSONObject
import com.hjq.http.EasyConfig
import com.tencent.mmkv.MMKV

/**
 * 用户登录数据（token、用户信息）的 ViewModel
 */
class DataViewModel(private val context : Application) : AndroidViewModel(context) {
    /**
     * TOKEN LiveData
     */
    private val tokenData : MutableLiveData<String> by lazy {
        // Until token or isLogin is first read, nothing from storage reaches the header. Any
        // non-null stored value, even an empty one, goes into both the header and LiveData, and
        // isLogin treats empty as logged out.
        MutableLiveData<String>() .apply {
            //网络请求头参数自动添加 用户令牌
            //获得用户的token值
            kv.getString("MMKV_USER_TOKEN", "")?.let {
                //先将token值放进 联网头参数中
                EasyConfig.getInstance().addHeader("token", it)
                //再放进 LiveData里
                value =  it
            }
        }
    }
    //token数据
    val token : LiveData<String> get() = tokenData
    /**
     * 用户信息 LiveData
     */
    private val userInfoData : MutableLiveData<AppApi.AuthGetUserInfoApi.AuthUserInfoBean> by lazy {
        // If the stored JSON is missing or empty, parsing is skipped. A null parse result is also
        // ignored, so the LiveData value stays null.
        MutableLiveData<AppApi.AuthGetUserInfoApi.AuthUserInfoBean>() .apply {
            //获取用户基本信息
            kv.getString("MMKV_USER_INFO", "") .takeUnless { TextUtils.isEmpty(it) }?.let {
                //转bean类
                val bean: AppApi.AuthGetUserInfoApi.AuthUserInfoBean? =
                    JSONObject.parseObject(
                        it,
                        AppApi.AuthGetUserInfoApi.AuthUserInfoBean:: class.java)
                //储存到livedata中
                if (bean != null) {
                    value = bean
                }
            }
        }
    }
    //用户信息数据
    val userInfo : LiveData<AppApi.AuthGetUserInfoApi.AuthUserInfoBean> get() = userInfoData
    /**
     * 是否已经登录
     */
    fun isLogin(): Boolean = !TextUtils.isEmpty(token.value)
    /**
     * 存储token值
     */
    fun setToken(value: String) {
        //将token值先放到LiveData里
        tokenData.value = value
        //联网设置头参数
        EasyConfig.getInstance().addHeader("token", value)
        //储存到kv中
        kv.putString("MMKV_USER_TOKEN", value)
    }
    /**
     * 存储用户基本信息
     */
    fun setUserInfo(value : AppApi.AuthGetUserInfoApi.AuthUserInfoBean) {
        //先存到LIveData
        userInfoData.value = value
        //再存到kv里
        kv .putString("MMKV_USER_INFO", JSONObject.toJSONString(value))
    }
    /**
     * 从缓存重新读取token与用户信息
     */
    fun onResumeRead() {
        //读取token值
        kv .getString("MMKV_USER_TOKEN", "")?.let {
            // Only the LiveData is refreshed here; the request header is not set again.
            // LiveData.value assignment must run on the main thread.
            tokenData.value = it
        }
        //获取用户基本信息
        kv .getString("MMKV_USER_INFO", "")
            .takeUnless { TextUtils.isEmpty(it) }?.let {
                //转bean类
                val bean: AppApi.AuthGetUserInfoApi.AuthUserInfoBean? =
                    JSONObject.parseObject(
                        it, AppApi.AuthGetUserInfoApi.AuthUserInfoBean::class.java)
                //储存到livedata中
                if (bean != null) {
                    //如果 user的id与 livedata中的user的id不一样，则更新liveData
                    if (userInfoData.value?.id != bean.id) {
                        // Profiles are compared by id only. For example, if the held bean has id 5
                        // and the stored one has id 5 with other fields changed, the held bean is
                        // kept. If nothing is held yet, null differs from any non-null id, so the
                        // update happens.
                        userInfoData.value = bean
                    }
                }
            }
    }
    /**
     * 注销登录
     */
    fun logout() {
        //token清空
        tokenData.value =  ""
        //用户信息清空
        userInfoData.value =  null
        //从本地缓存清除token和用户信息
        removeLocalTokenInfo()
    }
    /**
     * kv lives in the companion, so every instance shares it and removeLocalTokenInfo can be
     * called without a ViewModel.
     */
    companion object {
        //默认MMKV实例
        internal val kv = MMKV.defaultMMKV()
        //清除本地token，删除用户信息
        fun removeLocalTokenInfo() {
            //从联网头移除token
            EasyConfig.getInstance().removeHeader("token")
            //将token从缓存移除
            kv.removeValueForKey("MMKV_USER_TOKEN")
            //清空基本用户信息
            kv.removeValueForKey("MMKV_USER_INFO")
        }
    }
}
