/*
 * Shows one category's videos in a two-column staggered grid. Pages come from the server by the
 * category id stored in the fragment arguments, and feed ads appear wherever the adapter's data
 * list holds a null entry. initView wires the list's refresh, load-more and click handlers,
 * onResume requests the first page once, and onGetList hands each response to a callback together
 * with the refresh flag. Ad cells request their ad after a short delay, track requests in
 * mAdLoadState and loaded ads in mTTADMap, both keyed by adapter position. OnAdDislike reaches the
 * fragment through a weak reference, and onDestroy releases cached ads and pending delayed loads.
 */
package com.evteno.yanpp.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.evteno.yanpp.R
import com.evteno.yanpp.common.config.AppConfig
import com.evteno.yanpp.core.base.AppFragment
import com.evteno.yanpp.core.store.DataViewModel
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.ui.activity.main.HomeActivity
import com.evteno.yanpp.ui.activity.user.AuthLoginActivity
import com.evteno.yanpp.ui.activity.video.IndexVideoPlayActivity
import com.evteno.yanpp.utils.TTAdManagerHolder
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.hjq.http.EasyHttp
import com.tencent.mmkv.MMKV
import java.lang.ref.WeakReference
import kotlin.properties.Delegates
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.decoration.GridSpaceItemDecoration

class VideoListFragment(private val instanceTypeBean: AppApi.GetIndexTypeApi.IndexTypeBean?) :
    AppFragment<HomeActivity>() {
    /**
     * Default MMKV store, used to hand the clicked video to the play screen as JSON.
     */
    private val kv = MMKV.defaultMMKV()
    /**
     * Scoped to the host activity, so login state is shared with it and with sibling fragments.
     */
    private val mDataViewModel: DataViewModel by activityViewModels()
    internal lateinit var mIndexVideoAdapter: IndexVideoBaseAdapter
    private lateinit var mTTAdNative: TTAdNative
    /**
     * Replaced in initView by the category name from the arguments, so the literal only holds
     * until then.
     */
    private var mType: String = "Android"
    /**
     * Makes onResume fetch only on the first resume; later resumes keep the loaded list.
     */
    private var mIsFirst: Boolean = true


    companion object {
        private var TYPE = "mType"
        private const val TYPE_ID = "mTypeId"

        /**
         * The category name and id go into the arguments as well as the constructor, because
         * initView and onGetList read them from the arguments.
         */
        fun newInstance(indexTypeBean: AppApi.GetIndexTypeApi.IndexTypeBean): VideoListFragment {
            val videoDetailFragment = VideoListFragment(indexTypeBean)
            val args = Bundle()
            args.putString(TYPE, indexTypeBean.name)
            args.putInt(TYPE_ID, indexTypeBean.id)
            videoDetailFragment.arguments = args
            return videoDetailFragment
        }
    }

    /**
     * No-argument constructor for when the framework re-creates the fragment; instanceTypeBean is
     * then null, but the restored arguments still carry name and id.
     */
    constructor() : this(null)

    internal val mIndexVideoRvView by lazy { findViewById<ByRecyclerView>(R.id.rv_photos)!! }
    override fun getLayoutId(): Int {
        return R.layout.fragment_index_video
    }

    override fun initView() {
        // Throws if the arguments lack the name, so the fragment must be created through
        // newInstance.
        mType = requireArguments().getString(TYPE)!!
        mIndexVideoAdapter = IndexVideoBaseAdapter()
        mIndexVideoRvView.apply {
            addItemDecoration(
                GridSpaceItemDecoration(
                    SizeUtils.dp2px(12f),
                    true
                )
            )
            val staggeredGridLayoutManager =
                StaggeredGridLayoutManager(
                    2,
                    StaggeredGridLayoutManager.VERTICAL
                )

            //防止顶部加载出现滚动条错位
            staggeredGridLayoutManager.gapStrategy =
                StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS
            setHasFixedSize(true)
            layoutManager = staggeredGridLayoutManager
            adapter = mIndexVideoAdapter
            setOnRefreshListener {
                // Refresh restarts at page 1 and clears the spinner at once, passing true so the
                // callback can treat the result as a fresh list.
                page = 1
                isRefreshing = false
                onGetList(true)
            }
            setOnLoadMoreListener(
                {
                    // The page is raised before the request, so onGetList always asks for the page
                    // being loaded.
                    page++
                    onGetList()
                },
                500
            )

            setOnItemClickListener { _, position ->
                if (mIndexVideoAdapter.getItemData(position) != null) {
                    if (mDataViewModel.isLogin()) {
                        var videoInfo = mIndexVideoAdapter.getItemData(position)
                        // The play activity gets the video as JSON under this MMKV key, not
                        // through the intent, so the key must match on both sides.
                        kv.putString("MMKV_VIDEO_INFO", JSONObject.toJSONString(videoInfo))
                        startActivity(IndexVideoPlayActivity::class.java)
                    } else {
                        startActivity(AuthLoginActivity::class.java)
                    }
                }

            }
            // With no item animator, inserted or removed cells appear at once.
            itemAnimator = null
        }

        mTTAdNative = TTAdManagerHolder.getTTAdManager().createAdNative(context)

        // Ad width in dp: half the screen width minus 15dp, converted back to dp. On a 1080px
        // screen at density 3: 540 − 45 = 495px, which is 165dp.
        mExpressViewWidth = SizeUtils.px2dp(
            ((ScreenUtils.getAppScreenWidth() / 2).toFloat() - SizeUtils.dp2px(
                15.0f
            ))
        ).toFloat()
    }

    /**
     * Current page for onGetList. limit is the page size sent with every request.
     */
    private var page = 1
    internal var limit = 10
    override fun onResume() {
        super.onResume()
        if (mIsFirst) {
            onGetList()
            mIsFirst = false
        }
    }

    override fun initData() {
    }

    /**
     * Every request carries the current page, the limit and the category id from the arguments.
     */
    private fun onGetList(isRefresh: Boolean = false) {
        EasyHttp
            .post(this)
            .api(
                AppApi.GetIndexVideoByTypeIdApi()
                    .setLimit(limit)
                    .setPage(page).setTypeId(requireArguments().getInt(TYPE_ID))
            )
            .request(VideoListFragmentVideoListCallback(this, isRefresh))
    }

    /**
     * Positions whose ad request has been scheduled, so a rebind does not schedule it again.
     */
    internal val mAdLoadState = mutableMapOf<Int, Boolean>()
    /**
     * Loaded ads by adapter position, kept so a recycled cell can show the same ad again.
     */
    internal val mTTADMap = mutableMapOf<Int, TTNativeExpressAd>()
    /**
     * Main-thread handler for delayed ad loads; onDestroy clears its pending work.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    inner class IndexVideoBaseAdapter :
        BaseByRecyclerViewAdapter<AppApi.GetIndexVideoByTypeIdApi.IndexVideoBean, BaseByViewHolder<*>>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<*> {
            return if (viewType == 1) {
                IndexVideoViewHolder(
                    parent, R.layout.item_index_video
                )
            } else {
                IndexAdViewHolder(
                    parent, R.layout.item_index_ad
                )
            }
        }

        // Type 1 is a video cell and type 2 is an ad cell. Any position with null data counts as
        // an ad.
        override fun getItemViewType(position: Int): Int {
            val itemBean: AppApi.GetIndexVideoByTypeIdApi.IndexVideoBean? =
                getItemData(position)
            return if (itemBean != null) {
                1
            } else {
                2
            }
        }


        /**
         * 广告
         */
        internal inner class IndexAdViewHolder(viewGroup: ViewGroup, layoutId: Int) :
            BaseByViewHolder<AppApi.GetIndexVideoByTypeIdApi.IndexVideoBean>(
                viewGroup,
                layoutId
            ) {

            override fun onBaseBindView(
                holder: BaseByViewHolder<AppApi.GetIndexVideoByTypeIdApi.IndexVideoBean>,
                bean: AppApi.GetIndexVideoByTypeIdApi.IndexVideoBean?,
                position: Int
            ) {
                val mExpressContainer: FrameLayout =
                    holder.itemView.findViewById(R.id.express_container)
                /**
                 * 将广告添加进入相应位置
                 */
                if (mAdLoadState[position] != true && mExpressContainer.childCount == 0) {
                    // 说明该位置没有广告，发起广告申请
                    if (mTTADMap[position] != null) {
                        val ttAd: TTNativeExpressAd? = mTTADMap[position]
                        val mExpressAdView: View? = ttAd?.expressAdView
                        if (mExpressAdView != null) {
                            // An ad view can only have one parent, so it is detached from its
                            // previous container before being added here.
                            if (mExpressAdView.parent != null) {
                                (mExpressAdView.parent as ViewGroup).removeAllViews()
                            }
                            mExpressContainer.removeAllViews()
                            mExpressContainer.addView(mExpressAdView)
                            // The tag records which position's ad the container holds.
                            mExpressContainer.tag = position
                        }
                    } else {
                        // Marked before the delay, so binds within those 500ms do not queue a
                        // second request.
                        mAdLoadState[position] = true
                        mHandler.postDelayed(
                            {
                                loadExpressAd(
                                    mExpressContainer,
                                    position
                                )
                            },
                            500
                        )
                    }
                }
            }

            private fun loadExpressAd(mExpressContainer: FrameLayout, position: Int) {
                // Requests a single express ad that is mExpressViewWidth dp wide, with height
                // passed as 0.
                val adSlot: AdSlot =
                    AdSlot.Builder().setCodeId(AppConfig.adExpressList).setAdCount(1)
                        .setExpressViewAcceptedSize(
                            mExpressViewWidth,
                            0f
                        ).build()
                mTTAdNative.loadNativeExpressAd(adSlot, VideoListFragmentExpressAdListener(this@VideoListFragment,position,this,mExpressContainer))
            }

            /**
             * Hooks an ad's render result into its container; only a successful render places the
             * view.
             */
            internal fun bindAdListener(
                mExpressContainer: FrameLayout,
                ad: TTNativeExpressAd, position: Int
            ) {
                ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                    override fun onAdClicked(view: View, type: Int) {
                    }

                    override fun onAdShow(view: View, type: Int) {
                    }

                    override fun onRenderFail(view: View, msg: String, code: Int) {
                    }

                    override fun onRenderSuccess(view: View, width: Float, height: Float) {
                        // Rendered views replace anything the container held, and the dislike
                        // callback is attached only after the ad is on screen.
                        mExpressContainer.tag = position
                        //返回view的宽高 单位 dp
                        mExpressContainer.removeAllViews()
                        mExpressContainer.addView(view)
                        ad.setDislikeCallback(
                            attachActivity,
                            OnAdDislike(mVideoListFragment,position)
                        )
                    }
                })
            }
        }

        private inner class IndexVideoViewHolder(viewGroup: ViewGroup, layoutId: Int) :
            BaseByViewHolder<AppApi.GetIndexVideoByTypeIdApi.IndexVideoBean>(
                viewGroup,
                layoutId
            ) {
            /**
             * Shared by every bind of this holder: 20px rounded corners drawn with an overlay
             * colour.
             */
            private val imgRoundingParams: RoundingParams =
                RoundingParams.fromCornersRadius(20f).setOverlayColor(
                        Color.parseColor("#141220"))

            override fun onBaseBindView(
                holder: BaseByViewHolder<AppApi.GetIndexVideoByTypeIdApi.IndexVideoBean>,
                bean: AppApi.GetIndexVideoByTypeIdApi.IndexVideoBean?,
                position: Int
            ) {
                val mImageView: SimpleDraweeView = holder.itemView as SimpleDraweeView
                //修改图片高度
                if (bean != null && mImageView.tag != bean.cover_file) {
                    mImageView.hierarchy?.roundingParams = imgRoundingParams
                    val mImageViewWidth: Int =
                        ScreenUtils.getAppScreenWidth() / 2 - SizeUtils.dp2px(15f)
                    // Height keeps the image's aspect ratio at the cell width, using integer
                    // maths. Example: 495px width, 720×1280 image gives 495 × 1280 / 720 = 880px.
                    val mImageViewHeight: Int =
                        bean.imagewidth.toInt().let {
                            mImageViewWidth * (bean.imageheight.toInt()) / it
                        }
                    mImageView.layoutParams?.height = mImageViewHeight
                    mImageView.tag = bean.cover_file
                    // Passing the old controller lets the image pipeline reuse it instead of
                    // starting from scratch.
                    mImageView.controller = Fresco.newDraweeControllerBuilder()
                        .setUri(bean.cover_file)
                        .setAutoPlayAnimations(true)
                        .setOldController(mImageView.controller).build()
                }
            }
        }
    }

    /**
     * Holds the fragment weakly, so a callback kept by the ad SDK does not keep the fragment
     * alive.
     */
    class OnAdDislike(private val mVideoListFragment: WeakReference<VideoListFragment>, val position: Int) :
        TTAdDislike.DislikeInteractionCallback {
        /**
         * After a dislike, the row at this position leaves the adapter, and the cached ad is taken
         * out of the map and destroyed.
         */
        override fun onSelected(which: Int, value: String, enforce: Boolean) {
            if (mVideoListFragment.get() != null) {
                // 将发生变化 的 item Notify
                mVideoListFragment.get()?.mIndexVideoAdapter?.removeData(position)
                mVideoListFragment.get()?.mTTADMap?.remove(position)?.destroy()

            }
        }

        override fun onCancel() {

        }

        override fun onShow() {

        }
    }

    /**
     * Cached ads are destroyed and lose their listeners, and pending delayed loads are cancelled,
     * so no loadExpressAd runs after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 销毁广告，避免内存泄漏
        for (number in mTTADMap.keys) {
            mTTADMap[number]?.apply {
                destroy()

                setExpressInteractionListener(null)
            }

        }
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Set in initView; reading it before then throws IllegalStateException.
     */
    private var mExpressViewWidth by Delegates.notNull<Float>()


    /**
     * Single weak reference to this fragment, given to every OnAdDislike created in
     * onRenderSuccess.
     */
    internal val mVideoListFragment: WeakReference<VideoListFragment> =
        WeakReference<VideoListFragment>(this)

}
