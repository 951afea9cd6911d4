/*
 * Ad load listener for one list position in VideoListFragment. Either outcome sets that position's
 * mAdLoadState entry to false. A successful load also caches the first ad in mTTADMap, binds it to
 * the holder's container and renders it.
 */
package com.evteno.yanpp.ui.fragment

import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

/**
 * 巨量广告拉取广告
 */
internal class VideoListFragmentExpressAdListener(
    private val fragment: VideoListFragment,
    private val position: Int,
    private val holder: VideoListFragment.IndexVideoBaseAdapter.IndexAdViewHolder,
    private val expressContainer: FrameLayout,
) : TTAdNative.NativeExpressAdListener {
    override fun onError(code: Int, message: String) {
        fragment.mAdLoadState.put(position, false)
    }

    override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
        fragment.mAdLoadState.put(position, false)
        // Only the first returned ad is used. A null or empty list leaves the position with no
        // cached ad.
        ads?.firstOrNull()?.let { ad ->
            fragment.mTTADMap.put(position, ad)
            holder.bindAdListener(expressContainer, ad, position)
            ad.render()
        }

    }

}
