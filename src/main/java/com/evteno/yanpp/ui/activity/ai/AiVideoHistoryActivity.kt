/*
 * Shows a paged history list of AI video creation records, fetched over HTTP ten at a time, with a
 * loading screen, an empty screen and pull-to-refresh. initComposeView reads the optional launch
 * extras and starts the first page load. The load, refresh and load-more steps each replace the
 * observable screenState with a modified copy, and the Compose tree redraws from it. Each response
 * goes to a callback object built with this activity; the load-more path also passes the page
 * number it asked for. onDestroy resets the state and cancels this activity's EasyHttp requests.
 */
package com.evteno.yanpp.ui.activity.ai

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.evteno.yanpp.R
import com.evteno.yanpp.core.base.ComposeActivity
import com.evteno.yanpp.network.api.AppApi
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.hjq.http.EasyHttp
import kotlinx.coroutines.launch

/**
 * 处理记录页面
 */
class AiVideoHistoryActivity : ComposeActivity() {

    // ========== 状态管理 ==========
    internal var screenState by mutableStateOf(ScreenState())

    // Intent参数
    private var currentVideoUrl: String? = null
    /**
     * These hold the optional launch extras; getStringExtra gives null for any extra that was not
     * put, so after start(context) without arguments all four stay null.
     */
    private var currentVideoTitle: String? = null
    private var currentVideoPrompt: String? = null
    private var currentThumbnailUrl: String? = null

    /**
     * super runs first, then the extras are read, then the first page is requested; screenState
     * flips to isLoading before the first frame, so the spinner shows instead of a brief empty
     * state.
     */
    override fun initComposeView() {
        super.initComposeView()
        // 处理Intent参数
        currentVideoUrl = intent.getStringExtra(KEY_VIDEO_URL)
        currentVideoTitle = intent.getStringExtra(KEY_VIDEO_TITLE)
        currentVideoPrompt = intent.getStringExtra(KEY_VIDEO_PROMPT)
        currentThumbnailUrl = intent.getStringExtra(KEY_THUMBNAIL_URL)

        // 加载视频历史记录
        loadVideoHistory()
    }

    /**
     * The whole screen comes from AiProcessingCompleteScreen; what it draws depends on
     * screenState.
     */
    @Composable
    override fun ComposeContent() {
        AiProcessingCompleteScreen()
    }

    /**
     * 主屏幕
     */
    @Composable
    fun AiProcessingCompleteScreen() {
        // Reading the mutableStateOf-backed property subscribes this composable, so every
        // reassignment of screenState recomposes it; the local copy makes all branches below read
        // the same snapshot.
        val state = screenState

        // The dark fill also lies behind the status bar, because the column only adds
        // statusBarsPadding through a spacer rather than offsetting the Box.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF19181E))
        ) {
            // 主要内容
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                // 状态栏占位
                Spacer(modifier = Modifier.statusBarsPadding())

                // 顶部处理记录区域
                TopBar()

                // 主要内容区域
                if (state.isLoading) {
                    // 加载状态
                    LoadingSection()
                } else {
                    // 视频列表
                    if (state.videoHistoryList.isEmpty()) {
                        // Reached only when isLoading is false and the list is empty. isRefreshing
                        // is not checked, so a refresh that returns no items also lands here, and
                        // this view has no SwipeRefresh wrapper.
                        EmptyStateSection()
                    } else {
                        // Pull-to-refresh and paging exist only in this branch, so they need at
                        // least one record in the list.
                        VideoHistorySection(
                            videoList = state.videoHistoryList,
                            isRefreshing = state.isRefreshing,
                            isLoadingMore = state.isLoadingMore,
                            hasMore = state.hasMore
                        )
                    }
                }
            }
        }

        // Keyed on Unit, so the effect is set up once when the screen enters composition; the
        // disposal result built by AiVideoHistoryActivityCancelRequestsOnDispose from this
        // activity runs when the screen leaves composition.
        DisposableEffect(Unit) {
            AiVideoHistoryActivityCancelRequestsOnDispose(this@AiVideoHistoryActivity)
        }
    }

    /**
     * 顶部处理记录
     */
    @Composable
    fun TopBar() {
        // The navigation row puts a weighted title between the 24dp back icon and a 24dp spacer,
        // so equal widths on both sides keep the title centred.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF19181E))
        ) {
            // 顶部导航栏
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(R.dimen.dp_48))
                    .padding(horizontal = dimensionResource(R.dimen.dp_16)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 返回按钮
                Icon(
                    painter = painterResource(id = R.drawable.ic_arrow_left),
                    contentDescription = "返回",
                    tint = Color.White,
                    modifier = Modifier
                        .size(dimensionResource(R.dimen.dp_24))
                        .clickable { finish() }
                )

                // 页面标题
                Text(
                    text = "处理记录",
                    color = Color.White,
                    fontSize = dimensionResource(R.dimen.sp_18).value.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = dimensionResource(R.dimen.dp_12)),
                    textAlign = TextAlign.Center
                )

                // 占位符（用于居中标题）
                Spacer(modifier = Modifier.size(dimensionResource(R.dimen.dp_24)))
            }

            // 提示信息
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = dimensionResource(R.dimen.dp_16))
                    .padding(bottom = dimensionResource(R.dimen.dp_8))
                    .background(
                        color = Color(0xFFFFECB3).copy(alpha = 0.1f),
                        shape = RoundedCornerShape(dimensionResource(R.dimen.dp_8))
                    )
                    .padding(
                        horizontal = dimensionResource(R.dimen.dp_12),
                        vertical = dimensionResource(R.dimen.dp_8)
                    )
            ) {
                // Icon, a 6dp gap and the notice text sit on one centred row inside the tinted
                // rounded box.
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 提示图标
                    Icon(
                        painter = painterResource(id = R.drawable.ic_info),
                        contentDescription = "提示",
                        tint = Color(0xFFFFB74D),
                        modifier = Modifier.size(dimensionResource(R.dimen.dp_14))
                    )

                    // Fixed gap between the info icon and the notice text.
                    Spacer(modifier = Modifier.width(dimensionResource(R.dimen.dp_6)))

                    // The retention period is fixed display text; it is not taken from any
                    // response.
                    Text(
                        text = "处理记录保留24小时，请及时下载",
                        color = Color(0xFFFFB74D),
                        fontSize = dimensionResource(R.dimen.sp_12).value.sp
                    )
                }
            }
        }
    }

    /**
     * 加载状态界面
     */
    @Composable
    fun LoadingSection() {
        // Fills the space under the top bar and centres the spinner and its caption.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(dimensionResource(R.dimen.dp_16)),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(dimensionResource(R.dimen.dp_48)),
                    color = Color(0xFF3978FF)
                )

                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.dp_16)))

                Text(
                    text = "正在加载视频记录...",
                    color = Color(0xFF999999),
                    fontSize = dimensionResource(R.dimen.sp_14).value.sp
                )
            }
        }
    }

    /**
     * 空状态界面
     */
    @Composable
    fun EmptyStateSection() {
        // Same centred layout as the loading view, with an icon, two lines of text and a gradient
        // button.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(dimensionResource(R.dimen.dp_16)),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 空状态图标
                Icon(
                    painter = painterResource(id = R.drawable.status_empty_ic),
                    contentDescription = "空状态",
                    tint = Color(0xFF666666),
                    modifier = Modifier.size(dimensionResource(R.dimen.dp_64))
                )

                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.dp_16)))

                // 空状态标题
                Text(
                    text = "暂无视频记录",
                    color = Color(0xFF999999),
                    fontSize = dimensionResource(R.dimen.sp_16).value.sp
                )

                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.dp_8)))

                // 空状态描述
                Text(
                    text = "快去生成你的第一个AI视频吧",
                    color = Color(0xFF666666),
                    fontSize = dimensionResource(R.dimen.sp_14).value.sp
                )

                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.dp_24)))

                // 去生成按钮
                Box(
                    modifier = Modifier
                        .padding(horizontal = dimensionResource(R.dimen.dp_32))
                        .clip(RoundedCornerShape(dimensionResource(R.dimen.dp_22)))
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color(0xFF3978FF),
                                    Color(0xFFFF51F9)
                                )
                            )
                        )
                        .clickable {
                            // CLEAR_TOP with SINGLE_TOP means that if AiVideoHomeActivity is
                            // already in the back stack, the activities above it are removed and
                            // that instance gets the intent through onNewIntent instead of being
                            // created again.
                            val intent = Intent(
                                this@AiVideoHistoryActivity,
                                AiVideoHomeActivity::class.java
                            )
                            intent.flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            startActivity(intent)
                            // This screen is finished in every case, so it never stays behind the
                            // home screen, whether that screen was reused or newly created.
                            finish()
                        }
                        .padding(
                            horizontal = dimensionResource(R.dimen.dp_24),
                            vertical = dimensionResource(R.dimen.dp_12)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "立即生成",
                        color = Color.White,
                        fontSize = dimensionResource(R.dimen.sp_16).value.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }

    /**
     * 视频列表区域
     */
    @Composable
    fun VideoHistorySection(
        videoList: List<AppApi.GetVideoCreateLogApi.VideoHistoryBean>,
        isRefreshing: Boolean,
        isLoadingMore: Boolean,
        hasMore: Boolean
    ) {
        // listState is also the only key of the LaunchedEffect below. Its block comes from
        // AiVideoHistoryActivityLoadMoreTrigger as the second argument, not as a key, so the
        // effect restarts only when listState changes, not when the flags or the list change.
        val listState = rememberLazyListState()
        // The accompanist state created here is updated with the isRefreshing value on each
        // recomposition, so the pull indicator follows screenState.isRefreshing.
        val swipeRefreshState = rememberSwipeRefreshState(isRefreshing)

        // 监听滚动到底部
        LaunchedEffect(
            listState,
            AiVideoHistoryActivityLoadMoreTrigger(
                listState,
                isLoadingMore,
                hasMore,
                videoList,
                this@AiVideoHistoryActivity
            )
        )

        // A pull calls refreshVideoHistory, which sets isRefreshing to true, and that value comes
        // back into swipeRefreshState through the parameter.
        SwipeRefresh(
            state = swipeRefreshState,
            onRefresh = { refreshVideoHistory() },
            modifier = Modifier.fillMaxSize(),
        ) {
            // AiVideoHistoryActivityVideoHistoryList returns a composable lambda; the trailing ()
            // calls it right away inside the SwipeRefresh content.
            AiVideoHistoryActivityVideoHistoryList(
                listState,
                videoList,
                isLoadingMore,
                hasMore,
                this@AiVideoHistoryActivity
            )()
        }
    }

    /**
     * 视频历史记录项
     */
    @Composable
    fun VideoHistoryItem(
        video: AppApi.GetVideoCreateLogApi.VideoHistoryBean,
        onClick: () -> Unit
    ) {
        // remember(onClick) rebuilds the wrapper from AiVideoHistoryActivityVideoHistoryItemClick
        // only when a different onClick is passed in, so the modifier keeps a stable handler
        // across recompositions.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = remember(onClick) { AiVideoHistoryActivityVideoHistoryItemClick(onClick) }),
            shape = RoundedCornerShape(dimensionResource(R.dimen.dp_12)),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF2C2B32)),
        ) {
            // The helper returns a lambda with a receiver; this is the Card's ColumnScope, so the
            // content is laid out in the card's column.
            AiVideoHistoryActivityVideoHistoryItemContent(video)(this)
        }
    }

    // ========== 数据处理方法 ==========

    /**
     * 加载视频历史记录
     */
    private fun loadVideoHistory() {
        // Page 1 is set before the request is built, so the request below reads currentPage as 1;
        // isLoading, not isRefreshing, is set, which swaps the whole content for the spinner.
        screenState = screenState.copy(isLoading = true, currentPage = 1)

        // The request is callback-based, so this coroutine only sends the call and ends; the
        // result is handled by AiVideoHistoryActivityLoadCallback, which receives this activity.
        lifecycleScope.launch {
            EasyHttp.post(this@AiVideoHistoryActivity)
                .api(
                    AppApi.GetVideoCreateLogApi()
                        .setPage(screenState.currentPage.toString())
                        .setLimit("10")
                )
                .request(AiVideoHistoryActivityLoadCallback(this@AiVideoHistoryActivity))
        }
    }

    /**
     * 刷新视频历史记录
     */
    private fun refreshVideoHistory() {
        // isRefreshing is set instead of isLoading, so the list stays on screen under the pull
        // indicator instead of switching to the spinner; currentPage goes back to 1 to match the
        // page-1 request.
        screenState = screenState.copy(isRefreshing = true, currentPage = 1)

        // Same request as the first load, but with a literal page "1" and a different callback
        // object, AiVideoHistoryActivityRefreshCallback.
        lifecycleScope.launch {
            EasyHttp.post(this@AiVideoHistoryActivity)
                .api(
                    AppApi.GetVideoCreateLogApi()
                        .setPage("1")
                        .setLimit("10")
                )
                .request(AiVideoHistoryActivityRefreshCallback(this@AiVideoHistoryActivity))
        }
    }

    /**
     * 加载更多视频历史记录
     */
    internal fun loadMoreVideoHistory() {
        // Guards against repeat triggers: while one load-more is in flight, or once hasMore is
        // false, further calls do nothing. Example: with currentPage 2, isLoadingMore false and
        // hasMore true, the flag is set and page 3 is requested.
        if (screenState.isLoadingMore || !screenState.hasMore) return

        screenState = screenState.copy(isLoadingMore = true)
        // currentPage is not advanced here; the requested page number goes to
        // AiVideoHistoryActivityLoadMoreCallback as nextPage.
        val nextPage = screenState.currentPage + 1

        lifecycleScope.launch {
            EasyHttp.post(this@AiVideoHistoryActivity)
                .api(
                    AppApi.GetVideoCreateLogApi()
                        .setPage(nextPage.toString())
                        .setLimit("10")
                )
                .request(AiVideoHistoryActivityLoadMoreCallback(this@AiVideoHistoryActivity, nextPage))
        }
    }

    /**
     * 获取Token
     */
    private fun getToken(): String {
        // Reads "user_token" from the private "app_config" preferences; the elvis turns a null
        // from getString into an empty string, so the return type is never null.
        val prefs = getSharedPreferences("app_config", MODE_PRIVATE)
        return prefs.getString("user_token", "") ?: ""
    }

    /**
     * 页面销毁时清理资源
     */
    override fun onDestroy() {
        // super runs first; then state goes back to the ScreenState defaults (empty list, page 1,
        // hasMore true), dropping the held records, and EasyHttp.cancel(this) cancels requests
        // tied to this activity.
        super.onDestroy()
        screenState = ScreenState() // 清理状态
        EasyHttp.cancel(this)
    }

    /**
     * 状态栏配置
     */
    override fun isStatusBarDarkFont(): Boolean = false

    /**
     * The status-bar font is set to not dark above, to match the dark background drawn under the
     * status bar.
     */
    override fun isStatusBarEnabled(): Boolean = true

    // ========== 状态类定义 ==========

    /**
     * 页面状态数据类
     */
    internal data class ScreenState(
        val videoHistoryList: List<AppApi.GetVideoCreateLogApi.VideoHistoryBean> = emptyList(),
        val isLoading: Boolean = false,
        val isRefreshing: Boolean = false,
        val isLoadingMore: Boolean = false,
        val hasMore: Boolean = true,
        val currentPage: Int = 1,
        val totalPages: Int = 1
    )

    /**
     * Both start overloads create an explicit intent for this activity; the key constants below
     * are shared by start and initComposeView.
     */
    companion object {
        /**
         * 启动页面
         */
        fun start(context: Context) {
            // No extras are put, so every field that initComposeView reads from the intent stays
            // null.
            val intent = Intent(context, AiVideoHistoryActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * 启动页面(带参数)
         */
        fun start(
            context: Context,
            videoUrl: String?,
            title: String?,
            prompt: String?,
            thumbnailUrl: String?,
            taskId: String?
        ) {
            // Null arguments are allowed; putExtra stores the null, and getStringExtra returns
            // null as it would for a missing extra.
            val intent = Intent(context, AiVideoHistoryActivity::class.java)
            intent.putExtra(KEY_VIDEO_URL, videoUrl)
            intent.putExtra(KEY_VIDEO_TITLE, title)
            intent.putExtra(KEY_VIDEO_PROMPT, prompt)
            intent.putExtra(KEY_THUMBNAIL_URL, thumbnailUrl)
            intent.putExtra(KEY_TASK_ID, taskId)
            context.startActivity(intent)
        }

        // 常量定义
        private const val KEY_VIDEO_URL = "video_url"
        /**
         * Writers in start and readers in initComposeView use these same constants, so changing a
         * value here affects both sides together.
         */
        private const val KEY_VIDEO_TITLE = "video_title"
        private const val KEY_VIDEO_PROMPT = "video_prompt"
        private const val KEY_THUMBNAIL_URL = "thumbnail_url"
        private const val KEY_TASK_ID = "task_id"
    }
}
