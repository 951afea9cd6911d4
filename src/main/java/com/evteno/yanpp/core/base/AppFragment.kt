/*
 * Base fragment that inflates the layout from getLayoutId and keeps the root view for
 * findViewById. It calls initView and then initData each time a view is created. It holds the host
 * activity between attach and detach and sends loading dialog calls there, so its HTTP requests
 * share the activity's reference-counted dialog.
 */
package com.evteno.yanpp.core.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.evteno.yanpp.action.ToastAction
import com.evteno.yanpp.network.model.HttpData
import com.hjq.http.listener.OnHttpListener
import okhttp3.Call

/**
 *    desc   : Fragment 业务基类
 */
abstract class AppFragment<A : AppActivity> : Fragment(), ToastAction, OnHttpListener<Any> {

    /** Activity 对象 */
    var attachActivity: A? = null
        private set

    /** 根布局 */
    private var rootView: View? = null

    /**
     * Unchecked cast of the host to A. attachActivity is null before onAttach and after onDetach,
     * and during that time showDialog and hideDialog do nothing.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachActivity = requireActivity() as A
    }

    override fun onDetach() {
        super.onDetach()
        attachActivity = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set from the view actually created, so subclasses that override onCreateView, such as
        // ComposeFragment, still get a working findViewById.
        rootView = view
        initView()
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Once the view is destroyed, findViewById returns null until a new view is created.
        rootView = null
    }

    /** 获取布局 ID */
    protected abstract fun getLayoutId(): Int

    /** 初始化控件 */
    protected abstract fun initView()

    /** 初始化数据 */
    protected abstract fun initData()

    /** 根据 id 获取 View */
    fun <V : View> findViewById(@IdRes id: Int): V? = rootView?.findViewById(id)

    /** 跳转 Activity 简化版 */
    fun startActivity(clazz: Class<out Activity>) {
        startActivity(Intent(context, clazz))
    }

    /** 显示加载对话框 */
    fun showDialog() {
        attachActivity?.showDialog()
    }

    /** 隐藏加载对话框 */
    fun hideDialog() {
        attachActivity?.hideDialog()
    }

    /** [OnHttpListener] 请求开始 */
    override fun onStart(call: Call) {
        showDialog()
    }

    /** [OnHttpListener] 请求成功 */
    override fun onSucceed(result: Any) {
        if (result is HttpData<*>) toast(result.getMessage())
    }

    /** [OnHttpListener] 请求出错 */
    override fun onFail(e: Exception) {
        toast(e.message)
    }

    /** [OnHttpListener] 请求结束 */
    override fun onEnd(call: Call) {
        hideDialog()
    }
}
