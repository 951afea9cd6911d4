/*
 * Base activity that builds each screen in a fixed order: layout, title bar listener, status bar,
 * then the subclass's initView and initData. It also listens to its own HTTP requests. It shows
 * one shared loading dialog on start and hides it on end through a reference count, and it toasts
 * results and errors. Delayed tasks run on a main-looper handler, which onDestroy clears along
 * with the dialog.
 */
package com.evteno.yanpp.core.base

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.evteno.yanpp.R
import com.evteno.yanpp.action.ToastAction
import com.evteno.yanpp.network.model.HttpData
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.hjq.base.BaseDialog
import com.hjq.base.action.ActivityAction
import com.hjq.http.listener.OnHttpListener
import java.io.Serializable
import okhttp3.Call

/**
 *    desc   : Activity 业务基类
 */
abstract class AppActivity : AppCompatActivity(), ActivityAction, ToastAction, OnTitleBarListener,
    OnHttpListener<Any>, View.OnClickListener {

    /** 标题栏对象 */
    val titleBar: TitleBar? by lazy { findTitleBar(findViewById(android.R.id.content)) }

    /** 状态栏沉浸 */
    private var immersionBar: ImmersionBar? = null

    /** 加载对话框 */
    private var dialog: BaseDialog? = null

    /** 对话框数量 */
    private var dialogCount = 0

    /**
     * Bound to the main looper so postDelayed runnables run on the UI thread; onDestroy removes
     * every one still pending.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity()
    }

    /**
     * titleBar is a lazy lookup that is first read here, so it must come after setContentView. If
     * no TitleBar is in the content view yet, the cached result stays null. A layout id of 0 or
     * less skips setContentView, for subclasses that set their content themselves.
     */
    protected open fun initActivity() {
        if (getLayoutId() > 0) {
            setContentView(getLayoutId())
        }
        titleBar?.setOnTitleBarListener(this)
        if (isStatusBarEnabled()) {
            getStatusBarConfig().init()
            titleBar?.let { ImmersionBar.setTitleBar(this, it) }
        }
        initView()
        initData()
    }

    /** 获取布局 ID */
    protected abstract fun getLayoutId(): Int

    /** 初始化控件 */
    protected abstract fun initView()

    /** 初始化数据 */
    protected abstract fun initData()

    override fun getContext(): Context = this

    /**
     * Depth-first search that returns the first TitleBar among the children and their descendants;
     * a null group has zero children and yields null.
     */
    private fun findTitleBar(group: ViewGroup?): TitleBar? {
        for (i in 0 until (group?.childCount ?: 0)) {
            val view = group!!.getChildAt(i)
            if (view is TitleBar) return view
            if (view is ViewGroup) findTitleBar(view)?.let { return it }
        }
        return null
    }

    /** 是否使用沉浸式状态栏 */
    protected open fun isStatusBarEnabled(): Boolean = true

    /** 状态栏字体深色模式 */
    protected open fun isStatusBarDarkFont(): Boolean = false

    /** 获取状态栏沉浸的配置对象 */
    fun getStatusBarConfig(): ImmersionBar {
        // Built once by createStatusBarConfig and then reused, so overrides of that method and of
        // isStatusBarDarkFont only count on the first call.
        if (immersionBar == null) {
            immersionBar = createStatusBarConfig()
        }
        return immersionBar!!
    }

    /** 初始化沉浸式状态栏 */
    protected open fun createStatusBarConfig(): ImmersionBar {
        return ImmersionBar.with(this)
            .statusBarDarkFont(isStatusBarDarkFont())
            .navigationBarColor(R.color.white)
    }

    /** 设置多个点击事件 */
    fun setOnClickListener(vararg views: View?) {
        views.forEach { it?.setOnClickListener(this) }
    }

    override fun onClick(view: View) {}

    /** 隐藏软键盘 */
    fun hideKeyboard(view: View?) {
        // With a null view, the window's decor view supplies the token.
        val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager?
        manager?.hideSoftInputFromWindow((view ?: window.decorView).windowToken, 0)
    }

    fun postDelayed(runnable: Runnable, delayMillis: Long): Boolean = handler.postDelayed(runnable, delayMillis)

    fun getSerializable(name: String): Serializable? = intent.getSerializableExtra(name)

    /** 当前加载对话框是否在显示中 */
    fun isShowDialog(): Boolean = dialog?.isShowing == true

    /** 显示加载对话框 */
    fun showDialog() {
        // A finishing or destroyed activity neither counts the call nor shows the dialog.
        if (isFinishing || isDestroyed) return
        // Each call adds one to the count, and hideDialog takes one away. Two overlapping requests
        // raise it to 2, and the dialog only closes after both have ended.
        dialogCount++
        if (dialog == null) {
            dialog = BaseDialog.Builder<BaseDialog.Builder<*>>(this)
                .setContentView(R.layout.wait_dialog)
                .setCancelable(false)
                .create()
        }
        if (!dialog!!.isShowing) dialog!!.show()
    }

    /** 隐藏加载对话框 */
    fun hideDialog() {
        // The count never drops below zero, so extra hideDialog calls change nothing.
        if (dialogCount > 0) dialogCount--
        if (dialogCount == 0 && !isFinishing && isShowDialog()) dialog?.dismiss()
    }

    /** [OnTitleBarListener] 左项被点击：返回 */
    override fun onLeftClick(titleBar: TitleBar) {
        onBackPressed()
    }

    /** [OnHttpListener] 请求开始 */
    override fun onStart(call: Call) {
        showDialog()
    }

    /** [OnHttpListener] 请求成功 */
    override fun onSucceed(result: Any) {
        // Any HttpData message is shown, whatever its code.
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

    override fun onDestroy() {
        // Dismisses and drops the dialog and cancels pending handler work before the activity
        // itself is destroyed.
        if (isShowDialog()) dialog?.dismiss()
        dialog = null
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
