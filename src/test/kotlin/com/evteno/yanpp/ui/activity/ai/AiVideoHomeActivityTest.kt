/*
 * Reaches the AI video home screen through the home screen's navigation, with a logged-in user and
 * AI turned on in MMKV, then walks its template lists. It checks that image templates load first,
 * the switch to text templates, and the intents sent by a template, the generate button and the
 * history button.
 */
package com.evteno.yanpp.ui.activity.ai

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.recyclerview.widget.RecyclerView
import com.evteno.yanpp.Backend
import com.evteno.yanpp.R
import com.evteno.yanpp.Screens
import com.evteno.yanpp.shows
import com.evteno.yanpp.kv
import com.evteno.yanpp.login
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.ui.activity.main.HomeActivity
import com.evteno.yanpp.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AiVideoHomeActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val screens = Screens()

    @Test
    fun templatesOfEachTypeLeadToTheCreatePage() {
        Backend.use()
        login("13800000101")
        // Set before HomeActivity is built, so that the AI video tab is present when the test
        // clicks position 1.
        kv.putBoolean("MMKV_IS_SHOW_AI", true)
        val home = screens.start(HomeActivity::class.java)
        home.findViewById<RecyclerView>(R.id.rv_home_navigation).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The intent fired by the home screen is replayed to build the AI screen under Screens.
        val ai = screens.start(AiVideoHomeActivity::class.java, shadowOf(home).nextStartedActivity)
        waitFor("the image templates") { compose.shows("微笑挥手") }
        val list = compose.onNode(hasScrollAction())
        list.performScrollToNode(hasText("花瓣飘落"))
        // the lone template of the last row keeps the width of the others
        assertEquals(compose.onNodeWithText("微笑挥手").fetchSemanticsNode().size.width,
            compose.onNodeWithText("花瓣飘落").fetchSemanticsNode().size.width)

        list.performScrollToNode(hasText("文生视频"))
        compose.onNodeWithText("文生视频").performClick()
        // After the switch, the image template has to leave the list, so the wait checks both
        // texts.
        waitFor("the text templates") { compose.shows("海边日落") && !compose.shows("微笑挥手") }
        list.performScrollToNode(hasText("海边日落"))
        compose.onNodeWithText("海边日落").performClick()
        val create = shadowOf(ai).nextStartedActivity
        assertEquals(AiVideoCreateActivity::class.java.name, create.component!!.className)
        // The clicked template goes along as a Parcelable extra, and id 4 is the text template
        // chosen.
        @Suppress("DEPRECATION")
        assertEquals(4, create.getParcelableExtra<AppApi.VideoTemplateListApi.VideoTemplateBean>("template")!!.id)

        list.performScrollToNode(hasText("立即生成"))
        compose.onNodeWithText("立即生成").performClick()
        assertEquals(AiVideoCreateActivity::class.java.name, shadowOf(ai).nextStartedActivity.component!!.className)
        compose.onNodeWithText("处理记录").performClick()
        assertEquals(AiVideoHistoryActivity::class.java.name, shadowOf(ai).nextStartedActivity.component!!.className)
    }
}
