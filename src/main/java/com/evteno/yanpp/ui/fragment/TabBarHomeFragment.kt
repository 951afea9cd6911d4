/*
 * Home tab fragment. initView links the tab strip to the view pager. initData then fetches the
 * video categories and builds the pager adapter from them, with one VideoListFragment per category
 * in ascending sort order, each titled with its category name.
 */
package com.evteno.yanpp.ui.fragment

import androidx.viewpager.widget.ViewPager
import com.evteno.yanpp.R
import com.evteno.yanpp.core.base.AppFragment
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.model.HttpData
import com.evteno.yanpp.ui.activity.main.HomeActivity
import com.google.android.material.tabs.TabLayout
import com.hjq.base.FragmentPagerAdapter
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback

/**
 *    desc   : 首页：后台的视频分类做 Tab，每个分类一页视频列表
 */
class TabBarHomeFragment : AppFragment<HomeActivity>() {

    /**
     * Both views are resolved on first use rather than at construction, when the fragment has no
     * view yet. The !! turns a missing view into an exception.
     */
    private val mTabLayout: TabLayout by lazy { findViewById(R.id.tl_home_tab)!! }
    private val mViewPager: ViewPager by lazy { findViewById(R.id.vp_home_video)!! }

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun initView() {
        // setupWithViewPager follows later adapter changes, so the adapter set in initData still
        // produces the tabs, titled from its page titles.
        mTabLayout.setupWithViewPager(mViewPager)
    }

    override fun initData() {
        EasyHttp.post(this)
            .api(AppApi.GetIndexTypeApi())
            .request(object : HttpCallback<HttpData<List<AppApi.GetIndexTypeApi.IndexTypeBean>>>(this) {
                override fun onSucceed(result: HttpData<List<AppApi.GetIndexTypeApi.IndexTypeBean>>) {
                    // A reply that is not marked succeeded shows the server message and leaves the
                    // pager without an adapter.
                    if (!result.isRequestSucceed()) {
                        toast(result.getMessage())
                        return
                    }
                    mViewPager.adapter = FragmentPagerAdapter<VideoListFragment>(this@TabBarHomeFragment).apply {
                        // A null data list gives an adapter with no pages. sortedBy is stable, so
                        // categories with equal sort values keep the server's order.
                        result.getData()?.sortedBy { it.sort }?.forEach {
                            addFragment(VideoListFragment.newInstance(it), it.name)
                        }
                    }
                }
            })
    }
}
