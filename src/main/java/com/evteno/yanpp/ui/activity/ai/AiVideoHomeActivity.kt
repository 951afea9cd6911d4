/*
 * Builds an AI video home screen in Jetpack Compose: a top bar, a list with a banner, a sticky
 * two-tab selector, and a two-column grid of video templates fetched over HTTP. Three Compose
 * state fields (the current template type, the template list and a loading flag) drive the list,
 * so any assignment to them recomposes the screen. initComposeView starts the first fetch for the
 * default type, and loadVideoTemplateList posts the request with a callback object built from the
 * activity and the requested type. Click handling, view factories and list items are handed to
 * separate helper objects, and many of them receive this activity.
 */
package com.evteno.yanpp.ui.activity.ai

import android.content.Context
import android.content.Intent
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.lifecycleScope
import com.evteno.yanpp.R
import com.evteno.yanpp.core.base.ComposeActivity
import com.evteno.yanpp.network.api.AppApi
import com.hjq.http.EasyHttp
import kotlinx.coroutines.launch

class AiVideoHomeActivity : ComposeActivity() {
    companion object {
        /**
         * Starts the screen with a plain intent carrying no extras, so every launch begins on the
         * "image_to_video" tab.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AiVideoHomeActivity::class.java))
        }
    }

    // 状态管理
    internal var currentTemplateType by mutableStateOf("image_to_video")
    /**
     * Starts empty and holds a read-only list, so an update must assign a new list; Compose state
     * only notices assignment, never changes made inside a list.
     */
    internal var templateList by mutableStateOf(listOf<AppApi.VideoTemplateListApi.VideoTemplateBean>())
    /**
     * Set true when a fetch starts. The placeholder only shows while this is true and the list is
     * empty, so a reload keeps the old templates on screen.
     */
    internal var isLoading by mutableStateOf(false)

    /**
     * The status bar is enabled with light (non-dark) icons, which suits the dark 0xFF19181E
     * background.
     */
    override fun isStatusBarEnabled(): Boolean {
        return true
    }

    override fun isStatusBarDarkFont(): Boolean {
        return false
    }

    @Composable
    override fun ComposeContent() {
        AiVideoScreen()
    }

    /**
     * Calls super first so the base class sets up its view before the fetch starts; the fetch uses
     * currentTemplateType, which is still "image_to_video" at this point.
     */
    override fun initComposeView() {
        super.initComposeView()
        // 加载初始模板列表
        loadVideoTemplateList(currentTemplateType)
    }

    /**
     * AI视频主页面
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun AiVideoScreen() {
        // Read once here and passed to the banner and row helpers, which take a Context argument.
        val context = LocalContext.current
        val scrollState = rememberLazyListState()

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF19181E))
        ) {
            // The zero-size Spacer with statusBarsPadding takes the height of the status bar
            // inset, which pushes the top bar below the status bar.
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                // 状态栏占位
                Spacer(modifier = Modifier.statusBarsPadding())

                // 顶部返回栏和标题
                TopBar()

                // 主内容区域
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    state = scrollState
                ) {
                    // 轮播图
                    item { AiVideoHomeActivityBannerItem(this@AiVideoHomeActivity, context)(this) }

                    // 选项卡切换
                    item {
                        // This gap is a separate list item, so it scrolls away with the banner
                        // while the tab row below stays pinned.
                        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.dp_12)))
                    }
                    // stickyHeader pins the tab row to the top of the list viewport once the
                    // banner has scrolled off; this API is why ExperimentalFoundationApi is opted
                    // in. The helper is invoked with the LazyItemScope as its receiver.
                    stickyHeader { AiVideoHomeActivityTabSelectorItem(this@AiVideoHomeActivity)(this) }

                    // 内容区域
                    if (isLoading && templateList.isEmpty()) {
                        // 加载占位
                        item {
                            // Example: isLoading true with 4 templates already loaded skips this
                            // branch and shows the old grid; only an empty list gets the text
                            // placeholder.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(dimensionResource(R.dimen.dp_200))
                                    .padding(horizontal = dimensionResource(R.dimen.dp_16)),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = "加载中...",
                                    color = Color.Gray,
                                    fontSize = dimensionResource(R.dimen.sp_14).value.sp
                                )
                            }
                        }
                    } else {
                        // 模板列表
                        val chunkedList = templateList.chunked(2) // 每行2个

                        // The items are rows, not templates: chunked(2) turns 5 templates into 3
                        // rows, the last with a single entry. Each row helper gets the whole
                        // chunked list and the row index `it`, and picks its own pair.
                        items(chunkedList.size) {
                            AiVideoHomeActivityTemplateRowItem(
                                chunkedList,
                                this@AiVideoHomeActivity,
                                context
                            )(this, it)
                        }

                        // 底部间距
                        item {
                            // Added only when not showing the placeholder. An empty list that is
                            // no longer loading leaves just the tabs and this gap, with no
                            // empty-state message.
                            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.dp_24)))
                        }
                    }
                }
            }
        }
    }

    /**
     * 顶部栏
     */
    @Composable
    fun TopBar() {
        val context = LocalContext.current

        // The back icon calls finish() directly, while the history button delegates to a handler
        // object built from the context.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.dp_48))
                .padding(horizontal = dimensionResource(R.dimen.dp_16))
        ) {
            // 返回按钮
            Icon(
                painter = painterResource(R.drawable.ic_arrow_left),
                contentDescription = "返回",
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(dimensionResource(R.dimen.dp_24))
                    .clickable { finish() },
                tint = Color.White
            )

            // 标题
            Text(
                text = "AI生成视频",
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
                fontSize = dimensionResource(R.dimen.sp_18).value.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )

            // 处理记录按钮
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .clip(RoundedCornerShape(dimensionResource(R.dimen.dp_4)))
                    .clickable(onClick = AiVideoHomeActivityHistoryClick(context))
                    .padding(dimensionResource(R.dimen.dp_8))
            ) {
                // Padding comes after clip and clickable, so the rounded touch area includes the
                // 8dp padding around the text.
                Text(
                    text = "处理记录",
                    color = Color.White,
                    fontSize = dimensionResource(R.dimen.sp_14).value.sp
                )
            }
        }
    }

    /**
     * 轮播图区域
     */
    @Composable
    fun BannerSection(onGenerateClick: () -> Unit) {
        // The banner is a classic View hosted through AndroidView. With no update lambda it is
        // built once by the factory and recomposition does not refresh it. The generate button is
        // overlaid at the bottom end, 20dp in from each edge.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimensionResource(R.dimen.dp_12))
                .padding(vertical = dimensionResource(R.dimen.dp_16))
        ) {
            // 轮播图
            AndroidView(
                factory = AiVideoHomeActivityBannerViewFactory,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(R.dimen.dp_280))
                    .clip(RoundedCornerShape(dimensionResource(R.dimen.dp_12)))
            )

            // 生成按钮
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(bottom = dimensionResource(R.dimen.dp_20))
                    .padding(end = dimensionResource(R.dimen.dp_20))
            ) {
                AnimatedGenerateButton(onGenerateClick)
            }
        }
    }

    /**
     * 动画生成按钮
     */
    @Composable
    fun AnimatedGenerateButton(onClick: () -> Unit) {
        val infiniteTransition = rememberInfiniteTransition()
        // Scale runs from 1.0 to 1.1 over 1000 ms, then reverses, so a full pulse takes 2 s and
        // repeats forever.
        val scale by infiniteTransition.animateFloat(
            initialValue = 1f,
            targetValue = 1.1f,
            animationSpec = infiniteRepeatable(
                animation = tween(1000, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Reverse
            )
        )

        // graphicsLayer scales only the drawing, not the layout, so the 10% growth never moves
        // nearby content. Clip and background follow the scaled layer.
        Box(
            modifier = Modifier
                .graphicsLayer(scaleX = scale, scaleY = scale)
                .clip(RoundedCornerShape(dimensionResource(R.dimen.dp_24)))
                .background(
                    Brush.horizontalGradient(
                        colors = listOf(
                            Color(0xFF3978FF),
                            Color(0xFFFF51F9)
                        )
                    )
                )
                .clickable(onClick = AiVideoHomeActivityGenerateButtonClick(onClick))
                .padding(
                    horizontal = dimensionResource(R.dimen.dp_28),
                    vertical = dimensionResource(R.dimen.dp_14)
                ),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "立即生成",
                color = Color.White,
                fontSize = dimensionResource(R.dimen.sp_16).value.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    /**
     * 选项卡切换
     */
    @Composable
    fun TabSelector(selectedType: String, onTypeChange: (String) -> Unit) {
        // Both tabs use weight(1f), so they split the row width evenly after the 12dp gap. The
        // selection is found by comparing selectedType with the literal keys "image_to_video" and
        // "text_to_video". Each tab's handler wraps onTypeChange, and the value it passes is set
        // inside that handler.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimensionResource(R.dimen.dp_16)),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.dp_12))
        ) {
            TabButton(
                text = "图生视频",
                isSelected = selectedType == "image_to_video",
                onClick = AiVideoHomeActivityImageToVideoTabClick(onTypeChange),
                modifier = Modifier.weight(1f)
            )

            TabButton(
                text = "文生视频",
                isSelected = selectedType == "text_to_video",
                onClick = AiVideoHomeActivityTextToVideoTabClick(onTypeChange),
                modifier = Modifier.weight(1f)
            )
        }
    }

    /**
     * 选项卡按钮
     */
    @Composable
    fun TabButton(
        text: String,
        isSelected: Boolean,
        onClick: () -> Unit,
        modifier: Modifier = Modifier
    ) {
        // The selected tab gets the same blue-to-pink gradient as the generate button.
        val gradient = if (isSelected) {
            Brush.horizontalGradient(
                colors = listOf(
                    Color(0xFF3978FF),
                    Color(0xFFFF51F9)
                )
            )
        } else {
            // The unselected tab uses two identical colours, so it looks like a flat fill while
            // still being a Brush, which lets one background(gradient) call serve both states.
            Brush.horizontalGradient(
                colors = listOf(
                    Color(0xFF2C2B32),
                    Color(0xFF2C2B32)
                )
            )
        }

        // A 36dp height with an 18dp corner radius, half the height, gives a pill shape.
        Box(
            modifier = modifier
                .height(dimensionResource(R.dimen.dp_36))
                .clip(RoundedCornerShape(dimensionResource(R.dimen.dp_18)))
                .background(gradient)
                .clickable(onClick = AiVideoHomeActivityTabButtonClick(onClick)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                color = if (isSelected) Color.White else Color(0xFF999999),
                fontSize = dimensionResource(R.dimen.sp_14).value.sp
            )
        }
    }

    /**
     * 模板项
     */
    @Composable
    fun TemplateItem(
        template: AppApi.VideoTemplateListApi.VideoTemplateBean,
        onClick: () -> Unit
    ) {
        // The whole column, image and name alike, is one click target.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = AiVideoHomeActivityTemplateItemClick(onClick))
        ) {
            // 模板图片
            AndroidView(
                factory = AiVideoHomeActivityTemplateViewFactory,
                update = AiVideoHomeActivityTemplateViewUpdate(template),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(R.dimen.dp_200))
                    .clip(RoundedCornerShape(dimensionResource(R.dimen.dp_8)))
            )

            // 模板名称
            Text(
                text = template.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = dimensionResource(R.dimen.dp_4),
                        vertical = dimensionResource(R.dimen.dp_8)
                    ),
                color = Color.White,
                fontSize = dimensionResource(R.dimen.sp_14).value.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
    }

    /**
     * 加载视频模板列表
     */
    internal fun loadVideoTemplateList(templateType: String) {
        // Set before the request starts so the placeholder can show at once when the list is
        // empty. This method never clears it again.
        isLoading = true
        // The coroutine runs in lifecycleScope, so it belongs to this activity's lifetime. The
        // request itself is callback-based and is bound to the activity through
        // EasyHttp.post(this@AiVideoHomeActivity).
        lifecycleScope.launch {
            // Both the activity and templateType go to the callback, so the response handler knows
            // which tab type the result was requested for.
            EasyHttp.post(this@AiVideoHomeActivity)
                .api(AppApi.VideoTemplateListApi().setTemplateType(templateType))
                .request(AiVideoHomeActivityTemplateListCallback(this@AiVideoHomeActivity, templateType))
        }
    }
}
