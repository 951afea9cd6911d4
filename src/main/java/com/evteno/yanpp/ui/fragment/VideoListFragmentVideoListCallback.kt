/*
 * Handles one page of the home video list for VideoListFragment. It sets the list view's load-more
 * state. On refresh it replaces the adapter's data, and when paging it appends to it, with null
 * entries inserted as ad placeholders.
 */
package com.evteno.yanpp.ui.fragment

import com.evteno.yanpp.network.api.AppApi.GetIndexVideoByTypeIdApi.IndexVideoBean
import com.evteno.yanpp.network.api.AppApi.GetIndexVideoByTypeIdApi.IndexVideoObjectBean
import com.evteno.yanpp.network.model.HttpData
import com.hjq.http.listener.HttpCallback

class VideoListFragmentVideoListCallback(private val fragment: VideoListFragment, private val refresh: Boolean) :
    HttpCallback<HttpData<IndexVideoObjectBean>>(fragment) {
    override fun onSucceed(res: HttpData<IndexVideoObjectBean>) {
        val result = res.data?.data
        if (!res.isRequestSucceed()) {
            fragment.mIndexVideoRvView.loadMoreFail()
            return
        }
        if (result != null && result.isNotEmpty()) {
            // A page shorter than fragment.limit means there are no more pages. For example, with
            // a limit of 10, a 7-item page ends loading, while a 10-item page allows another load.
            if (result.size < fragment.limit) {
                fragment.mIndexVideoRvView.loadMoreEnd()
            } else {
                fragment.mIndexVideoRvView.loadMoreComplete()
            }
            //在第5条和第10条之后插入广告占位
            val list = ArrayList<IndexVideoBean?>()
            for (i in result.indices) {
                list.add(result[i])
                // For example, a 12-item page becomes 14 entries, with nulls at list positions 5
                // and 11. A page of fewer than 5 items gets no placeholder.
                if (i == 4 || i == 9) list.add(null)
            }
            if (refresh) fragment.mIndexVideoAdapter.setNewData(list)
            else fragment.mIndexVideoAdapter.addData(list)
        } else {
            // An empty or missing page ends loading without touching the adapter, so a refresh
            // that returns nothing keeps the old rows.
            fragment.mIndexVideoRvView.loadMoreEnd()
        }
    }

    override fun onFail(e: Exception?) {
        super.onFail(e)
        fragment.mIndexVideoRvView.loadMoreFail()
    }

}
