/*
 * Hosts the main screen: a bottom navigation list and a ViewPager whose tabs are chosen at setup
 * from two stored MMKV flags and AppConfig switches. The navigation can hold home, cartoon, AI
 * video and me items, while the pager holds only home, cartoon and mine pages. So when the AI item
 * is shown, every nav position after it is one higher than its page index. Taps, launch intents
 * and restored state all pass through the same index mapping, which sends a signed-out user to
 * login for the me tab and opens a separate activity for the AI tab instead of a page. initView
 * must build both adapters before initData routes the launch intent.
 */
package com.evteno.yanpp.ui.activity.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.evteno.yanpp.R
import com.evteno.yanpp.common.config.AppConfig
import com.evteno.yanpp.common.helper.DoubleClickHelper
import com.evteno.yanpp.core.base.AppActivity
import com.evteno.yanpp.core.base.AppFragment
import com.evteno.yanpp.core.manager.ActivityManager
import com.evteno.yanpp.core.store.DataViewModel
import com.evteno.yanpp.ui.activity.ai.AiVideoHomeActivity
import com.evteno.yanpp.ui.activity.user.AuthLoginActivity
import com.evteno.yanpp.ui.adapter.NavigationAdapter
import com.evteno.yanpp.ui.fragment.TabBarCartoonFragment
import com.evteno.yanpp.ui.fragment.TabBarHomeFragment
import com.evteno.yanpp.ui.fragment.TabBarMineFragmentCompose
import com.evteno.yanpp.utils.TTAdManagerHolder
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.gyf.immersionbar.ImmersionBar
import com.hjq.base.FragmentPagerAdapter
import com.tencent.mmkv.MMKV

/**
 *    desc   : 应用界面
 */
class HomeActivity : AppActivity(), NavigationAdapter.OnNavigationListener {
    private val kv: MMKV = MMKV.defaultMMKV()

    private val mDataViewModel by viewModels<DataViewModel>()

    private val mViewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.vp_home_pager) }
    private val mBottomNavigationView: RecyclerView by lazy { findViewById(R.id.rv_home_navigation) }
    /**
     * Read once when the activity is constructed; initView may still force it to true before any
     * adapter is built.
     */
    private var mIsShowMolian = kv.getBoolean("MMKV_IS_SHOW_MOLIAN", false)
    /**
     * Decides only whether an AI nav item exists; the AI item never gets a pager page.
     */
    private var mIsShowAI = kv.getBoolean("MMKV_IS_SHOW_AI", false)


    private lateinit var mBottomNavigationAdapter: NavigationAdapter
    private lateinit var mPagerAdapter: FragmentPagerAdapter<AppFragment<HomeActivity>>


    private lateinit var mTTAdNative: TTAdNative //穿山甲广告Sdk相关

    override fun getLayoutId(): Int {
        return R.layout.activity_home
    }

    override fun initView() {
        // When AppConfig does not make the home tab dynamic, the home tab is shown whatever the
        // stored flag says.
        if (!AppConfig.isDynamicShowMolian()) {
            mIsShowMolian = true
        }

        // 初始化底部导航
        mBottomNavigationView.adapter = NavigationAdapter(this).apply {

            // Items are added in the same order and under the same conditions as the pages below,
            // except the AI item, which has no page; every index mapping in this class depends on
            // that alignment.
            if (mIsShowMolian) addItem(
                NavigationAdapter.MenuItem(
                    getString(R.string.home_nav_index),
                    ContextCompat.getDrawable(this@HomeActivity, R.drawable.tab_bar_home_selector)
                )
            )

            if (AppConfig.getIsShowCarton())
                addItem(
                    NavigationAdapter.MenuItem(
                        getString(R.string.home_nav_cartoon),
                        ContextCompat.getDrawable(
                            this@HomeActivity, R.drawable.tab_bar_cartoon_selector
                        )
                    )
                )
            if (mIsShowAI)
                addItem(
                    NavigationAdapter.MenuItem(
                        getString(R.string.home_nav_ai_video),
                        ContextCompat.getDrawable(this@HomeActivity, R.drawable.tab_bar_ai_video_selector)
                    )
                )

            addItem(
                NavigationAdapter.MenuItem(
                    getString(R.string.home_nav_me),
                    ContextCompat.getDrawable(this@HomeActivity, R.drawable.tab_bar_me_selector)
                )
            )

            setOnNavigationListener(this@HomeActivity)

            // Kept so switchFragment can move the selection highlight when a tab is chosen from
            // code rather than by a tap.
            mBottomNavigationAdapter = this
        }

        // 初始化 Fragment 容器
        mPagerAdapter = FragmentPagerAdapter<AppFragment<HomeActivity>>(this).apply {
            if (mIsShowMolian) addFragment(TabBarHomeFragment())

            if (AppConfig.getIsShowCarton())
                addFragment(TabBarCartoonFragment()) //漫画fragment接入

            // The mine page is always last, so its index equals the number of optional pages
            // before it.
            addFragment(TabBarMineFragmentCompose())
            mViewPager.adapter = this
        }


        //初始化广告sdk配置
        onInitTTSDKConfig()
    }

    override fun initData() {
        // Sends the launching intent through the same path as later intents, so the requested tab
        // is selected on first start.
        onNewIntent(intent)
    }

    /**
     * The fragment class passed by start is turned into a page index, not a nav position;
     * switchFragment does the conversion.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // 切换到对应的 Fragment
        switchFragment(mPagerAdapter.getFragmentIndex(getSerializable(INTENT_KEY_IN_FRAGMENT_CLASS) as Class<out AppFragment<*>>?))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the page index, which is the kind of index switchFragment expects on restore.
        outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, mViewPager.currentItem)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt returns 0 when the key is absent, which selects the first page.
        switchFragment(savedInstanceState.getInt(INTENT_KEY_IN_FRAGMENT_INDEX))
    }


    override fun onNavigationItemSelected(position: Int): Boolean {
        if (!mIsShowAI) {
            //不显示AI视频时：
            val pageIndex = when {
                // Without the AI item, nav positions equal page indices, so this is the mine page:
                // 2 with home and cartoon, 0 with neither, 1 otherwise.
                mIsShowMolian && AppConfig.getIsShowCarton() -> 2

                !mIsShowMolian && !AppConfig.getIsShowCarton() -> 0

                else -> 1
            }
            if (position == pageIndex && !mDataViewModel.isLogin()) {
                startActivity(AuthLoginActivity::class.java)
                // Returns false after redirecting to login; true is returned only when the pager
                // actually changed.
                return false
            }
            mViewPager.currentItem = position
            //点击后，设置状态可(可显示)
            kv.putBoolean("MMKV_IS_SHOW_HOME_AD", true)
            return true
        }
        //显示AI视频时：
        // mIsShowMolian=true,  isShowCarton=true  → tab0=首页, tab1=漫画, tab2=AI视频, tab3=我
        // mIsShowMolian=false, isShowCarton=false → tab0=AI视频, tab1=我
        // 其余情况 → tab0=首页或漫画, tab1=AI视频, tab2=我
        val aiIndex = when {

            // aiIndex counts the optional tabs before the AI item, and meIndex is always one past
            // it.
            mIsShowMolian && AppConfig.getIsShowCarton() -> 2

            !mIsShowMolian && !AppConfig.getIsShowCarton() -> 0

            else -> 1
        }

        val meIndex = when {

            mIsShowMolian && AppConfig.getIsShowCarton() -> 3

            !mIsShowMolian && !AppConfig.getIsShowCarton() -> 1

            else -> 2
        }

        //AI 视频按钮（启动 Activity，不切换页面）
        if (position == aiIndex) {
            if (mDataViewModel.isLogin()) {
                AiVideoHomeActivity.start(this@HomeActivity)
            } else {
                startActivity(AuthLoginActivity::class.java)
            }
            return false
        }
        //底部最后一个「我」，未登录跳登录
        if (position == meIndex && !mDataViewModel.isLogin()) {
            startActivity(AuthLoginActivity::class.java)
            return false
        }
        //其余按钮正常切换 viewPager 页面
        val pageIndex = if (position > aiIndex) position - 1 else position
        // Positions past the AI item shift down by one; with home and cartoon shown, nav position
        // 3 (me) maps to page 2.
        mViewPager.currentItem = pageIndex
        //点击后，设置状态可(可显示)
        kv.putBoolean("MMKV_IS_SHOW_HOME_AD", true)
        return true
    }


    /**
     * [ImmersionBar]
     */

    override fun createStatusBarConfig(): ImmersionBar {
        // Keeps the base status bar setup and only changes the navigation bar color.
        return super.createStatusBarConfig()
            // 设置导航栏颜色
            .navigationBarColor(R.color.white)
    }

    override fun onBackPressed() {
        // A single press only shows the exit hint; the app leaves only when DoubleClickHelper
        // reports a double click.
        if (!DoubleClickHelper.isOnDoubleClick()) {
            toast(R.string.home_exit_hint)
            return
        }
        // 移动到后台
        moveTaskToBack(false)
        // The task goes to the background first, and every activity is finished 300 ms later.
        postDelayed({
            // 销毁掉所有的界面
            ActivityManager.getInstance().finishAllActivities()
        }, 300)
    }

    override fun onResume() {
        super.onResume()
        //fresh activity and user data
        mDataViewModel.onResumeRead()
    }

    // 广告
    private var mttFullVideoAd: TTFullScreenVideoAd? = null

    override fun onDestroy() {
        super.onDestroy()
        // 释放资源
        if (mttFullVideoAd != null) {
            // Drops the reference to the full screen ad so it is not kept past this activity.
            mttFullVideoAd = null
        }
    }

    /**
     * Takes a page index, applies the same login rules as a tap, and then moves both the pager and
     * the nav highlight.
     */
    fun switchFragment(fragmentIndex: Int) {

        if (!mIsShowAI) {
            // Here page index and nav position are the same value, so one number drives both the
            // pager and the highlight.
            val pageIndex = when {
                mIsShowMolian && AppConfig.getIsShowCarton() -> 2

                !mIsShowMolian && !AppConfig.getIsShowCarton() -> 0

                else -> 1
            }
            if (fragmentIndex == pageIndex && !mDataViewModel.isLogin()) {
                startActivity(AuthLoginActivity::class.java)
                return
            }
            mViewPager.currentItem = fragmentIndex
            //设置底部nav选中
            mBottomNavigationAdapter.setSelectedPosition(fragmentIndex)
            //点击后，设置状态可(可显示)
            kv.putBoolean("MMKV_IS_SHOW_HOME_AD", true)
            return
        }

        // An index of -1 is ignored in this branch.
        if (fragmentIndex == -1) return
        val aiIndex = when {

            mIsShowMolian && AppConfig.getIsShowCarton() -> 2

            !mIsShowMolian && !AppConfig.getIsShowCarton() -> 0

            else -> 1
        }
        val meIndex = when {

            mIsShowMolian && AppConfig.getIsShowCarton() -> 3

            !mIsShowMolian && !AppConfig.getIsShowCarton() -> 1

            else -> 2
        }
        //页面序号换算为底部导航位置（AI视频没有页面）
        val navIndex = if (fragmentIndex >= aiIndex) fragmentIndex + 1 else fragmentIndex
        //AI Fragment 位置
        if (navIndex == aiIndex) {
            //跳到activity
            if (mDataViewModel.isLogin()) {
                AiVideoHomeActivity.start(this@HomeActivity)
            } else {
                startActivity(AuthLoginActivity::class.java)
            }
            return
        }
        //我的，且未登录，去登录
        if (navIndex == meIndex && !mDataViewModel.isLogin()) {
            startActivity(AuthLoginActivity::class.java)
            return
        }
        //其余按钮正常切换 viewPager 页面
        val pageIndex = if (navIndex > aiIndex) navIndex - 1 else navIndex
        // For example, with home and cartoon shown, page 2 becomes nav position 3, which equals
        // meIndex. A signed-out user goes to login; otherwise the pager shows page 2 and nav
        // position 3 is highlighted.
        mViewPager.currentItem = pageIndex
        //设置底部nav选中
        mBottomNavigationAdapter.setSelectedPosition(navIndex)
        //点击后，设置状态可(可显示)
        kv.putBoolean("MMKV_IS_SHOW_HOME_AD", true)
    }

    /**
     * Creates the ad loader from the application context; it is called once, at the end of
     * initView.
     */
    private fun onInitTTSDKConfig() {
        // 获取广告Sdk相关
        mTTAdNative = TTAdManagerHolder.getTTAdManager()
            .createAdNative(applicationContext)
    }

    companion object {

        /**
         * The extra holds a Class object, which is Serializable, and onNewIntent reads it back as
         * a serializable value.
         */
        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"
        /**
         * Saved-state key for the current page index.
         */
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"

        /**
         * Generates a Java overload without fragmentClass, which opens the home fragment by
         * default.
         */
        @JvmOverloads
        fun start(
            context: Context, fragmentClass: Class<out AppFragment<*>> = TabBarHomeFragment::class.java
        ) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_FRAGMENT_CLASS, fragmentClass)
            if (context !is Activity) { // 如果不是 Activity 类型的 context 启动，请自动加上 Task 栈校验标记
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
