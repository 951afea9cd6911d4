/*
 * Renders the account tab of the home screen in Compose and sends its taps to the login,
 * membership, browser, about and dialog screens. Login state and profile data come from a
 * DataViewModel shared with the host activity. MineScreen observes its token and userInfo, derives
 * isLogin from the token, and passes plain values and click lambdas down to UserInfoCard, VipCard,
 * MenuSection and LogoutButton. onGetUserInfo fetches the profile on every resume and on
 * pull-to-refresh, and writes the result back into the view model so the observers recompose the
 * screen. The logout and remove-account dialogs also act only through the view model and never
 * touch the composed UI directly.
 */
package com.evteno.yanpp.ui.fragment

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.evteno.yanpp.R
import android.content.Intent
import com.evteno.yanpp.common.config.AppConfig
import com.evteno.yanpp.core.base.ComposeFragment
import com.evteno.yanpp.network.model.HttpData
import com.evteno.yanpp.ui.activity.AboutActivity
import com.evteno.yanpp.ui.activity.main.BrowserActivity
import com.evteno.yanpp.ui.activity.user.VipActivity
import com.evteno.yanpp.core.store.DataViewModel
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.ui.activity.main.HomeActivity
import com.evteno.yanpp.ui.activity.user.AuthLoginActivity
import com.evteno.yanpp.ui.dialog.MessageDialog
import com.blankj.utilcode.util.LogUtils
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import kotlinx.coroutines.launch
import java.text.DecimalFormat

/**
 * 我的界面Compose版本
 */
class TabBarMineFragmentCompose : ComposeFragment<HomeActivity>() {
    /**
     * Scoped to the host activity, so the token and user info read here are the same objects the
     * activity's other screens use. Every login check in this class reads from it.
     */
    private val mDataViewModel: DataViewModel by activityViewModels()

    @Composable
    override fun ComposeContent() {
        MineScreen()
    }

    override fun initComposeView() {
        super.initComposeView()
    }

    /**
     * Refetches the profile on every resume, including after returning from the login, membership
     * or about screens, so changes made there appear without a manual pull. With no token stored,
     * the fetch is skipped.
     */
    override fun onResume() {
        super.onResume()
        onGetUserInfo()
        LogUtils.d(TabBarMineFragmentCompose::class.simpleName, "onResume+++++++++++")
    }
    
    /**
     * 我的页面主界面
     */
    @Composable
    fun MineScreen() {
        // observeAsState needs an initial value. The empty string makes the first frame render as
        // logged out until the LiveData delivers its current token.
        val token by mDataViewModel.token.observeAsState(initial = "")
        val userInfo by mDataViewModel.userInfo.observeAsState()
        // Keyed on token, so isLogin is recomputed only when the token changes, and both null and
        // empty count as logged out. Every branch below, including the click lambdas, captures the
        // value from the latest recomposition.
        val isLogin = remember(token) { !token.isNullOrEmpty() }
        
        // Pull to refresh state
        var refreshing by remember { mutableStateOf(false) }
        // rememberSwipeRefreshState keeps one state object and copies refreshing into it on each
        // recomposition, so flipping refreshing is what shows or hides the spinner.
        val refreshState = rememberSwipeRefreshState(refreshing)
        
        // The dark background is why isStatusBarDarkFont returns false at the end of the class,
        // which gives light status bar content over it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF19181E))
        ) {
            SwipeRefresh(
                state = refreshState,
                onRefresh = {
                    refreshing = true
                    if (isLogin) {
                        // The flag is set first and then cleared from onGetUserInfo's completion
                        // callback. That callback fires on success, on failure and when no token
                        // is stored, so the spinner does not stay up after a failed request.
                        onGetUserInfo {
                            refreshing = false
                        }
                    } else {
                        // A logged-out user has nothing to fetch, so the flag is cleared in the
                        // same pass and the spinner is dismissed at once.
                        refreshing = false
                    }
                },
                modifier = Modifier.fillMaxSize()
            ) {
                // verticalScroll makes the column a nested-scroll source, which SwipeRefresh needs
                // in order to detect the pull. It also lets the content scroll when the screen is
                // shorter than it.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Status bar spacing
                    Spacer(
                        modifier = Modifier.statusBarsPadding()
                    )
                    
                    // User info card
                    UserInfoCard(
                        isLogin = isLogin,
                        mobile = userInfo?.mobile ?: "未登录",
                        vipEndDate = userInfo?.vip_end_date,
                        score = userInfo?.score?.toDouble() ?: 0.0
                    )
                    
                    // VIP card
                    VipCard(
                        onVipChargeClick = {
                            if (!isLogin) {
                                // VipCard itself knows nothing about login. The check happens
                                // here: logged-out users go to login and logged-in users go to
                                // VipActivity without extras.
                                onToLogin()
                            } else startActivity(VipActivity::class.java)
                        }
                    )
                    
                    // Menu section
                    MenuSection(
                        isLogin = isLogin,
                        onServiceClick = { BrowserActivity.start(requireContext(), AppConfig.getServiceUrl()) },
                        onPrivacyClick = { BrowserActivity.start(requireContext(), AppConfig.getPrivacyUrl()) },
                        onContactClick = {},
                        onContactWxClick = { showContactDialog() },
                        onComplainClick = {},
                        onAboutClick = { startActivity(AboutActivity::class.java) },
                        onLogoutClick = {
                            if (isLogin) showLogoutDialog() else onToLogin()
                        },
                        onRemoveAccountClick = {
                            if (isLogin) showRemoveAccountDialog() else onToLogin()
                        }
                    )
                    
                    // Logout button
                    LogoutButton(
                        isLogin = isLogin,
                        onClick = {
                            if (isLogin) showLogoutDialog() else onToLogin()
                        }
                    )
                    
                    // Bottom spacing
                    Spacer(modifier = Modifier.height(dimensionResource(R.dimen.dp_30)))
                }
            }
        }
    }
    
    /**
     * 用户信息卡片
     */
    @Composable
    fun UserInfoCard(
        isLogin: Boolean,
        mobile: String,
        vipEndDate: String?,
        score: Double
    ) {
        // A fixed-height row in which the text column takes all width left beside the avatar
        // through weight(1f), so the avatar keeps its size and position whatever the text length.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = dimensionResource(R.dimen.dp_24),
                    top = dimensionResource(R.dimen.dp_20),
                    end = dimensionResource(R.dimen.dp_24)
                )
                .height(dimensionResource(R.dimen.dp_80)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // User info column
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Center
            ) {
                // mobile already carries MineScreen's fallback. Whenever userInfo is null,
                // including while a token is present, the fixed logged-out label is shown here.
                Text(
                    text = mobile,
                    color = Color.White,
                    fontSize = dimensionResource(R.dimen.sp_18).value.sp,
                    fontWeight = FontWeight.Medium
                )
                
                // The expiry row needs a login, a non-null date, and a date different from the
                // single literal compared here. Any other string is printed exactly as received,
                // without parsing.
                if (isLogin && vipEndDate != null && vipEndDate != "2000-01-01") {
                    Row(
                        modifier = Modifier.padding(top = dimensionResource(R.dimen.dp_4)),
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = "到期时间: ",
                            color = Color.White,
                            fontSize = dimensionResource(R.dimen.sp_14).value.sp
                        )
                        Text(
                            text = vipEndDate,
                            color = Color.White,
                            fontSize = dimensionResource(R.dimen.sp_14).value.sp
                        )
                    }
                }
            
                // Points and charge section
                if (isLogin) {
                    // Points and the charge pill appear only when logged in, so a logged-out user
                    // sees just the fallback label and the avatar in this card.
                    Row(
                        modifier = Modifier.padding(top = dimensionResource(R.dimen.dp_4)),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "我的积分: ",
                            color = Color.White,
                            fontSize = dimensionResource(R.dimen.sp_14).value.sp
                        )
                        // The pattern 0.# keeps at most one decimal and drops a zero fraction:
                        // 12.0 shows as 12, 3.46 as 3.5, and the 0.0 fallback as 0. A new
                        // DecimalFormat is built on each recomposition.
                        Text(
                            text = DecimalFormat("0.#").format(score),
                            color = Color(0xFF00E5FF),
                            fontSize = dimensionResource(R.dimen.sp_14).value.sp
                        )
                        
                        Spacer(modifier = Modifier.width(dimensionResource(R.dimen.dp_8)))
                        
                        // Modifier order matters here. The gradient is drawn before padding, so it
                        // fills the padded pill. clickable comes after padding, so it reacts only
                        // to the inner text area.
                        Text(
                            text = "充值",
                            modifier = Modifier
                                .background(
                                    brush = Brush.horizontalGradient(
                                        colors = listOf(Color(0xFF3978FF), Color(0xFFFF51F9))
                                    ),
                                    shape = RoundedCornerShape(dimensionResource(R.dimen.dp_12))
                                )
                                .padding(
                                    horizontal = dimensionResource(R.dimen.dp_8),
                                    vertical = dimensionResource(R.dimen.dp_2)
                                )
                                .clickable {
                                    // Opens VipActivity with a tab_type extra set to points. The
                                    // VIP card opens the same activity with no extra, so the extra
                                    // is what separates the two entries.
                                    if (!isLogin) {
                                        onToLogin()
                                    } else startActivity(Intent(context, VipActivity::class.java).putExtra("tab_type", "points"))
                                },
                            color = Color.White,
                            fontSize = dimensionResource(R.dimen.sp_12).value.sp
                        )
                    }
                }
            }
            
            // Avatar
            Image(
                painter = painterResource(id = R.drawable.common_logo),
                contentDescription = null,
                modifier = Modifier
                    .size(dimensionResource(R.dimen.dp_60))
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        }
    }
    
    /**
     * VIP卡片
     */
    @Composable
    fun VipCard(onVipChargeClick: () -> Unit) {
        // The container is transparent and the card holds only an empty clickable Box. On its own
        // it draws no content and acts as a fixed-height tap target between the user row and the
        // menu.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = dimensionResource(R.dimen.dp_12),
                    vertical = dimensionResource(R.dimen.dp_16)
                )
                .height(dimensionResource(R.dimen.dp_72)),
            shape = RoundedCornerShape(dimensionResource(R.dimen.dp_8)),
            colors = CardDefaults.cardColors(
                containerColor = Color.Transparent
            )
        ) {
            // fillMaxSize makes the whole card area respond, and the click is forwarded unchanged
            // to the lambda chosen by MineScreen.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(onClick = onVipChargeClick)
            )
        }
    }
    
    /**
     * 菜单区域
     */
    @Composable
    fun MenuSection(
        isLogin: Boolean,
        onServiceClick: () -> Unit,
        onPrivacyClick: () -> Unit,
        onContactClick: () -> Unit,
        onContactWxClick: () -> Unit,
        onComplainClick: () -> Unit,
        onAboutClick: () -> Unit,
        onLogoutClick: () -> Unit,
        onRemoveAccountClick: () -> Unit
    ) {
        // Items appear in a fixed order. The push row is written inline between the contact and
        // complaint entries because it needs a Switch instead of the trailing arrow that MenuItem
        // draws.
        Column(
            modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.dp_12)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            MenuItem(
                icon = R.drawable.mine_ic_menu_1,
                title = "服务条款",
                onClick = onServiceClick
            )
            
            MenuItem(
                icon = R.drawable.mine_ic_menu_2,
                title = "隐私政策",
                onClick = onPrivacyClick
            )
            
            MenuItem(
                icon = R.drawable.mine_ic_menu_3,
                title = "在线咨询",
                onClick = onContactClick
            )
            
            // Shares its icon with the entry above. Its click opens the contact dialog rather than
            // a page.
            MenuItem(
                icon = R.drawable.mine_ic_menu_3,
                title = "联系我们",
                onClick = onContactWxClick
            )
            
            // Personalized push with switch
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(R.dimen.dp_48))
                    .padding(vertical = dimensionResource(R.dimen.dp_4)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.mine_ic_menu_6),
                    contentDescription = null,
                    modifier = Modifier.size(dimensionResource(R.dimen.dp_24))
                )
                
                Text(
                    text = "个性化推送",
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = dimensionResource(R.dimen.dp_10)),
                    color = Color.White,
                    fontSize = dimensionResource(R.dimen.sp_14).value.sp
                )
                
                // The switch state is remembered locally in this composable and is neither read
                // from nor written to the view model. It starts unchecked each time this section
                // enters composition.
                var checked by remember { mutableStateOf(false) }
                Switch(
                    checked = checked,
                    onCheckedChange = { checked = it },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color.White,
                        checkedTrackColor = Color(0xFF3978FF),
                        uncheckedThumbColor = Color.White,
                        uncheckedTrackColor = Color.Gray
                    )
                )
            }
            
            MenuItem(
                icon = R.drawable.mine_ic_menu_4,
                title = "投诉入口",
                onClick = onComplainClick
            )
            
            MenuItem(
                icon = R.drawable.mine_ic_menu_4,
                title = "关于我们",
                onClick = onAboutClick
            )
            
            // The caller wraps this lambda in the isLogin check, so logged-out users are sent to
            // login instead of the remove-account dialog.
            MenuItem(
                icon = R.drawable.mine_ic_menu_4,
                title = "账号注销",
                onClick = onRemoveAccountClick
            )
        }
    }
    
    /**
     * 菜单项
     */
    @Composable
    fun MenuItem(
        icon: Int,
        title: String,
        onClick: () -> Unit
    ) {
        // clickable is applied before padding, so the whole row, including its vertical padding,
        // responds to taps. The charge pill in UserInfoCard works the other way.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.dp_48))
                .clickable { onClick() }
                .padding(vertical = dimensionResource(R.dimen.dp_4)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = icon),
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(R.dimen.dp_26))
            )
            
            Text(
                text = title,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = dimensionResource(R.dimen.dp_10)),
                color = Color.White,
                fontSize = dimensionResource(R.dimen.sp_14).value.sp
            )
            
            Image(
                painter = painterResource(id = R.drawable.common_ic_arrow_right),
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(R.dimen.dp_32))
            )
        }
    }
    
    /**
     * 退出登录按钮
     */
    @Composable
    fun LogoutButton(
        isLogin: Boolean,
        onClick: () -> Unit
    ) {
        // The transparent container leaves only the text visible on the dark page. The vertical
        // padding is applied before the height, so it adds space around the button rather than
        // shrinking it.
        Button(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = dimensionResource(R.dimen.dp_12),
                    vertical = dimensionResource(R.dimen.dp_30)
                )
                .height(dimensionResource(R.dimen.dp_48)),
            shape = RoundedCornerShape(dimensionResource(R.dimen.dp_20)),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Transparent
            )
        ) {
            // The label is picked from isLogin, and MineScreen's onClick makes the matching choice
            // from its own isLogin. Text and action agree because both come from the same
            // recomposition.
            Text(
                text = if (isLogin) "退出登录" else "立即登录",
                color = Color.White,
                fontSize = dimensionResource(R.dimen.sp_14).value.sp
            )
        }
    }
    
    /**
     * The single route to login for every guarded click on this screen. Returning from that screen
     * triggers onResume, which runs the profile fetch again.
     */
    private fun onToLogin() {
        startActivity(AuthLoginActivity::class.java)
    }
    
    /**
     * onComplete is optional and runs on success, on failure, and immediately when no token is
     * stored. Callers such as pull-to-refresh can rely on hearing back whichever path is taken.
     */
    private fun onGetUserInfo(onComplete: (() -> Unit)? = null) {
        if (!mDataViewModel.token.value.isNullOrEmpty()) {
            // The coroutine only starts the request. EasyHttp reports back through the listener,
            // so nothing here suspends or waits for the response.
            lifecycleScope.launch {
                // The token is read from the view model again while the request is built, so the
                // value sent is the one current at that moment rather than the one checked above.
                EasyHttp.post(this@TabBarMineFragmentCompose)
                    .api(AppApi.AuthGetUserInfoApi().setToken(mDataViewModel.token.value))
                    .request(object : OnHttpListener<HttpData<AppApi.AuthGetUserInfoApi.AuthUserInfoBean>> {
                        override fun onSucceed(result: HttpData<AppApi.AuthGetUserInfoApi.AuthUserInfoBean>) {
                            // With data, setUserInfo updates the LiveData that MineScreen
                            // observes, which recomposes the cards. A successful response without
                            // data leaves the stored user info as it is but still signals
                            // completion.
                            result.getData()?.let { mDataViewModel.setUserInfo(it) }
                            onComplete?.invoke()
                        }

                        override fun onFail(e: Exception) {
                            // A failure only signals completion. The previously stored user info
                            // stays on screen unchanged.
                            onComplete?.invoke()
                        }
                    })
            }
        } else {
            onComplete?.invoke()
        }
    }
    
    /**
     * Shows the contact layout inflated as it is, with the iOS-style animation. No listener or
     * view lookup is attached here.
     */
    private fun showContactDialog() {
        BaseDialog.Builder<BaseDialog.Builder<*>>(requireContext())
            .setAnimStyle(AnimAction.ANIM_IOS)
            .setContentView(R.layout.fragment_mine_contact)
            .show()
    }
    
    /**
     * Confirm calls mDataViewModel.logout and nothing else, so the screen learns of the change
     * only through what it observes. The builder gets its context from the host activity through a
     * cast.
     */
    private fun showLogoutDialog() {
        MessageDialog.Builder(
            (attachActivity as HomeActivity).context
        )
            .setAnimStyle(AnimAction.ANIM_IOS)
            .setTitle("系统提示") // 标题可以不用填写
            .setMessage("是否要退出登录?")
            .setConfirm(getString(R.string.common_confirm))
            .setCancel(getString(R.string.common_cancel))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog) {
                    mDataViewModel.logout()
                }

                override fun onCancel(dialog: BaseDialog) {
                }
            })
            .show()
    }
    
    /**
     * Built the same way as the logout dialog but with a different message. Its confirm also calls
     * mDataViewModel.logout, and no separate request is sent from this class.
     */
    private fun showRemoveAccountDialog() {
        MessageDialog.Builder(
            (attachActivity as HomeActivity).context
        )
            .setAnimStyle(AnimAction.ANIM_IOS)
            .setTitle("系统提示") // 标题可以不用填写
            .setMessage("是否要注销账号?")
            .setConfirm(getString(R.string.common_confirm))
            .setCancel(getString(R.string.common_cancel))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog) {
                    mDataViewModel.logout()
                }

                override fun onCancel(dialog: BaseDialog) {
                }
            })
            .show()
    }
    
    /**
     * Together with the Spacer that uses statusBarsPadding, this keeps the first row below the
     * status bar while the dark page shows behind it.
     */
    override fun isStatusBarEnabled(): Boolean {
        return true
    }
    
    /**
     * false asks for light status bar content, which stays readable against the dark background
     * drawn in MineScreen.
     */
    override fun isStatusBarDarkFont(): Boolean {
        return false
    }
}
