/*
 * A Compose screen where the user sets up and submits an AI video job, either from text or from a
 * reference image. All screen state lives in Compose state fields on the activity. The composables
 * read these fields, and the helper tasks and callbacks in this package write them. Changing the
 * type, ratio, resolution or duration calls getRequiredPoints, and its callback sets
 * requiredPoints. onResume refreshes myPoints. generateVideo validates the input, sets loading and
 * launches the text or image submission task on lifecycleScope; the image submission callback
 * clears loading or leaves the screen.
 */
package com.evteno.yanpp.ui.activity.ai

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.evteno.yanpp.R
import com.evteno.yanpp.core.base.ComposeActivity
import com.evteno.yanpp.core.store.DataViewModel
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.ui.activity.image.ImageSelectActivity
import com.hjq.http.EasyHttp
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AI视频创作页面：文生视频 / 图生视频
 */
class AiVideoCreateActivity : ComposeActivity() {

    companion object {

        /**
         * These extra keys are written by start and read back in initComposeView. The type extra
         * is compared against "text_to_video" there, and any other value, including a missing one,
         * opens image mode.
         */
        private const val INTENT_KEY_TYPE = "template_type"
        private const val INTENT_KEY_TEMPLATE = "template"

        /**
         * 启动页面，带着选中的模板（可为空）
         */
        fun start(context: Context, templateType: String, template: AppApi.VideoTemplateListApi.VideoTemplateBean?) {
            // The template may be null. The screen then starts with an empty prompt and, in image
            // mode, needs a picked photo before it can submit.
            val intent = Intent(context, AiVideoCreateActivity::class.java)
            intent.putExtra(INTENT_KEY_TYPE, templateType)
            intent.putExtra(INTENT_KEY_TEMPLATE, template)
            context.startActivity(intent)
        }
    }

    /**
     * Supplies the login token that getUserPoints sends with the user-info request.
     */
    private val mDataViewModel: DataViewModel by viewModels()

    // 状态管理
    internal var currentCreateType by mutableStateOf("image_video")
    /**
     * The aspect ratio is only sent for "text_video", both in the points quote and in the text
     * submission. Image mode hides its row and leaves the value untouched.
     */
    internal var currentRatio by mutableStateOf("16:9")
    internal var currentResolution by mutableStateOf("720p")
    /**
     * Duration and resolution are kept as strings and passed to the APIs unchanged, e.g. "10" and
     * "1080p".
     */
    internal var currentDuration by mutableStateOf("5")
    internal var promptText by mutableStateOf("")
    /**
     * Set by randomPrompt and cleared by any manual edit. The text submission sends the template
     * id only while this is false.
     */
    internal var isRandomPrompt by mutableStateOf(false)
    internal var selectedTemplate by mutableStateOf<AppApi.VideoTemplateListApi.VideoTemplateBean?>(null)
    /**
     * A picked photo takes precedence over the template image in the image submission.
     */
    internal var uploadedImageFile by mutableStateOf<File?>(null)
    /**
     * Filled by the points quote callback. A negative value means the current settings are
     * unsupported: the bottom bar says so and generateVideo refuses to submit.
     */
    internal var requiredPoints by mutableIntStateOf(0)
    internal var myPoints by mutableIntStateOf(0)
    /**
     * Guards against double submission: the button is disabled and generateVideo returns early
     * while this is true. The image submission callback resets it on both success and failure.
     */
    internal var loading by mutableStateOf(false)

    override fun isStatusBarDarkFont(): Boolean = false

    /**
     * Reads the extras into state before super.initComposeView(), then requests the initial points
     * quote with the type, resolution and duration just set.
     */
    override fun initComposeView() {
        @Suppress("DEPRECATION")
        selectedTemplate = intent.getParcelableExtra(INTENT_KEY_TEMPLATE)
        // 模板的类型决定起始的创作类型
        currentCreateType = if (intent.getStringExtra(INTENT_KEY_TYPE) == "text_to_video") "text_video" else "image_video"
        // The prompt starts as the template's fixed script. Both submission tasks later compare
        // promptText with fixed_script to tell whether the user changed it.
        promptText = selectedTemplate?.fixed_script ?: ""
        super.initComposeView()
        getRequiredPoints()
    }

    /**
     * This also runs on the first display, so myPoints is loaded on open as well as on return from
     * the points page.
     */
    override fun onResume() {
        super.onResume()
        // 充值积分回来后刷新
        getUserPoints()
    }

    @Composable
    override fun ComposeContent() {
        CreateScreen()
    }

    /**
     * 创作页面
     */
    @Composable
    fun CreateScreen() {
        // The middle column takes the remaining height and scrolls, so BottomFixedSection stays
        // pinned below it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF19181E))
        ) {
            Spacer(modifier = Modifier.statusBarsPadding())
            TopBar()
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = dimensionResource(R.dimen.dp_16))
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.dp_12))) {
                    // Tapping the already selected type does nothing, because changeType compares
                    // before changing.
                    TypeButton("文生视频", currentCreateType == "text_video", Modifier.weight(1f)) { changeType("text_video") }
                    TypeButton("图生视频", currentCreateType == "image_video", Modifier.weight(1f)) { changeType("image_video") }
                }
                Row(
                    modifier = Modifier.padding(top = dimensionResource(R.dimen.dp_20), bottom = dimensionResource(R.dimen.dp_8)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    SectionTitle("视频描述", Modifier.weight(1f))
                    // Always drawn unselected. A new prompt does not change the quote, so no
                    // points request follows.
                    SettingButton("随机", false) { randomPrompt() }
                }
                // Any typing clears isRandomPrompt, so an edited random prompt is treated as the
                // user's own text.
                OutlinedTextField(
                    value = promptText,
                    onValueChange = {
                        promptText = it
                        isRandomPrompt = false
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(dimensionResource(R.dimen.dp_200)),
                    textStyle = TextStyle(color = Color.White, fontSize = dimensionResource(R.dimen.sp_14).value.sp),
                    placeholder = { Text("描述你想生成的视频画面", color = Color(0xFF666666)) }
                )
                // In image mode the ratio row is hidden and the reference image box takes its
                // place.
                if (currentCreateType == "image_video") {
                    SectionTitle("参考图片", Modifier.padding(top = dimensionResource(R.dimen.dp_20), bottom = dimensionResource(R.dimen.dp_8)))
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(dimensionResource(R.dimen.dp_80))
                            .clip(RoundedCornerShape(dimensionResource(R.dimen.dp_8)))
                            .background(Color(0xFF2C2B32))
                            .clickable { selectImageFromGallery() },
                        contentAlignment = Alignment.Center
                    ) {
                        // Label precedence: the picked file name, then the template notice, then
                        // the picking hint.
                        Text(
                            text = uploadedImageFile?.name ?: selectedTemplate?.let { "使用模板图片，点击更换" } ?: "点击从相册选择图片",
                            color = Color(0xFF999999),
                            fontSize = dimensionResource(R.dimen.sp_14).value.sp
                        )
                    }
                } else {
                    SettingRow("画面比例", listOf("16:9", "9:16", "1:1"), currentRatio) { currentRatio = it }
                }
                // Changing either option re-queries the points through SettingRow.
                SettingRow("清晰度", listOf("480p", "720p", "1080p"), currentResolution) { currentResolution = it }
                SettingRow("时长(秒)", listOf("5", "10"), currentDuration) { currentDuration = it }
            }
            BottomFixedSection()
        }
    }

    /**
     * 顶部栏
     */
    @Composable
    fun TopBar() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.dp_48))
                .padding(horizontal = dimensionResource(R.dimen.dp_16))
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_arrow_left),
                contentDescription = "返回",
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(dimensionResource(R.dimen.dp_24))
                    .clickable { finish() },
                tint = Color.White
            )
            Text(
                text = "AI视频创作",
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
                fontSize = dimensionResource(R.dimen.sp_18).value.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }

    @Composable
    fun SectionTitle(text: String, modifier: Modifier = Modifier) {
        Text(text = text, modifier = modifier, color = Color.White, fontSize = dimensionResource(R.dimen.sp_16).value.sp)
    }

    /**
     * 类型按钮
     */
    @Composable
    fun TypeButton(text: String, isSelected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
        // The unselected state uses a two-stop gradient of one colour, so both branches pass a
        // Brush to background.
        Box(
            modifier = modifier
                .height(dimensionResource(R.dimen.dp_36))
                .clip(RoundedCornerShape(dimensionResource(R.dimen.dp_18)))
                .background(if (isSelected) Brush.horizontalGradient(listOf(Color(0xFF3978FF), Color(0xFFFF51F9))) else Brush.horizontalGradient(listOf(Color(0xFF2C2B32), Color(0xFF2C2B32))))
                .clickable(onClick = AiVideoCreateActivityTypeButtonClick(onClick)),
            contentAlignment = Alignment.Center
        ) {
            Text(text = text, color = if (isSelected) Color.White else Color(0xFF999999), fontSize = dimensionResource(R.dimen.sp_14).value.sp)
        }
    }

    /**
     * 一组参数选项
     */
    @Composable
    fun SettingRow(title: String, options: List<String>, selected: String, onSelect: (String) -> Unit) {
        // onSelect updates the state before getRequiredPoints runs, so the quote captures the new
        // value. For example, tapping "10" sets currentDuration to "10", and the request is then
        // built with "10".
        SectionTitle(title, Modifier.padding(top = dimensionResource(R.dimen.dp_20), bottom = dimensionResource(R.dimen.dp_8)))
        Row(horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.dp_8))) {
            for (option in options) {
                SettingButton(option, option == selected) {
                    // Re-tapping the current option neither changes state nor sends another quote
                    // request.
                    if (option != selected) {
                        onSelect(option)
                        getRequiredPoints()
                    }
                }
            }
        }
    }

    /**
     * 参数按钮
     */
    @Composable
    fun SettingButton(text: String, isSelected: Boolean, onClick: () -> Unit) {
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(dimensionResource(R.dimen.dp_14)))
                .background(if (isSelected) Color(0xFF3978FF) else Color(0xFF2C2B32))
                .clickable(onClick = AiVideoCreateActivitySettingButtonClick(onClick))
                .padding(horizontal = dimensionResource(R.dimen.dp_16), vertical = dimensionResource(R.dimen.dp_6))
        ) {
            Text(text = text, color = Color.White, fontSize = dimensionResource(R.dimen.sp_14).value.sp)
        }
    }

    /**
     * 底部固定区域：积分与生成按钮
     */
    @Composable
    fun BottomFixedSection() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF2C2B32))
                .padding(dimensionResource(R.dimen.dp_16))
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A negative quote shows the unsupported notice instead of a number.
                Text(
                    text = if (requiredPoints < 0) "当前配置暂不支持" else "所需积分：$requiredPoints",
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = dimensionResource(R.dimen.sp_14).value.sp
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "我的积分：$myPoints", color = Color(0xFF00E5FF), fontSize = dimensionResource(R.dimen.sp_14).value.sp)
                    // Opens the membership screen on its points tab; onResume refreshes myPoints
                    // on return.
                    Text(
                        text = "获取积分",
                        modifier = Modifier
                            .padding(start = dimensionResource(R.dimen.dp_8))
                            .clickable(onClick = AiVideoCreateActivityOpenPointsTab(this@AiVideoCreateActivity)),
                        color = Color(0xFFFF51F9),
                        fontSize = dimensionResource(R.dimen.sp_14).value.sp
                    )
                }
            }
            // Disabled while loading, and generateVideo repeats the same check.
            Box(
                modifier = Modifier
                    .padding(top = dimensionResource(R.dimen.dp_12))
                    .fillMaxWidth()
                    .height(dimensionResource(R.dimen.dp_48))
                    .clip(RoundedCornerShape(dimensionResource(R.dimen.dp_24)))
                    .background(Brush.horizontalGradient(listOf(Color(0xFF3978FF), Color(0xFFFF51F9))))
                    .clickable(enabled = !loading, onClick = AiVideoCreateActivityGenerateClick(this@AiVideoCreateActivity)),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = if (loading) "提交中..." else "生成视频",
                    color = Color.White,
                    fontSize = dimensionResource(R.dimen.sp_16).value.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }

    /**
     * Only a real change of type re-queries the points.
     */
    private fun changeType(type: String) {
        if (type != currentCreateType) {
            currentCreateType = type
            getRequiredPoints()
        }
    }

    /** 随机一条视频描述 */
    private fun randomPrompt() {
        // Marks the prompt as random, so the text submission skips the template id even when a
        // template is selected.
        promptText = resources.getStringArray(R.array.ai_random_prompts).random()
        isRandomPrompt = true
    }

    /**
     * 按当前的类型、清晰度、时长（文生视频还有比例）查询所需积分
     */
    internal fun getRequiredPoints() {
        // Type, duration and resolution are captured now, while the ratio is read when the request
        // runs. Each call launches its own request.
        lifecycleScope.launch(block = AiVideoCreateActivityRequiredPointsRequest(currentCreateType, currentDuration, currentResolution, this))
    }

    /**
     * 我的积分
     */
    private fun getUserPoints() {
        // The token is read from the view model at call time. The callback updates myPoints and
        // ignores failures.
        lifecycleScope.launch {
            EasyHttp.post(this@AiVideoCreateActivity)
                .api(AppApi.AuthGetUserInfoApi().setToken(mDataViewModel.token.value))
                .request(AiVideoCreateActivityUserPointsCallback(this@AiVideoCreateActivity))
        }
    }

    /**
     * 从相册选择图片
     */
    private fun selectImageFromGallery() {
        // The listener keeps only the first selected path as uploadedImageFile.
        ImageSelectActivity.start(this, AiVideoCreateActivityPhotoSelectListener(this))
    }

    /**
     * 生成视频
     */
    internal fun generateVideo() {
        // The checks run in order and stop at the first match. For example, a blank prompt in
        // image mode with no image shows only the prompt message.
        when {
            loading -> return
            promptText.isBlank() -> toast("请输入视频描述")
            // In image mode either a picked photo or a template is enough.
            currentCreateType == "image_video" && uploadedImageFile == null && selectedTemplate == null -> toast("请先选择一张图片")
            requiredPoints < 0 -> toast("当前配置暂不支持，请调整参数")
            else -> {
                // Set before launching, so a second tap during submission is ignored.
                loading = true
                // Text mode picks the text task and any other type picks the image task. The two
                // constructors take their arguments in different orders.
                val task: suspend CoroutineScope.() -> Unit = if (currentCreateType == "text_video") {
                    AiVideoCreateActivitySubmitTextToVideoTask(promptText, this, currentResolution, currentDuration)
                } else {
                    AiVideoCreateActivitySubmitImageToVideoTask(promptText, currentResolution, currentDuration, this)
                }
                lifecycleScope.launch(block = task)
            }
        }
    }

    /**
     * 下载模板示例图到缓存文件
     */
    internal suspend fun downloadImageToFile(imageUrl: String): File? =
        withContext(Dispatchers.IO, AiVideoCreateActivityDownloadImageTask(imageUrl, this))
}
