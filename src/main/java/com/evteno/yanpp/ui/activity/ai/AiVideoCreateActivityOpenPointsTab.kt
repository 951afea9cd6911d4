/*
 * Opens the membership screen with tab_type "points". It serves both the "get points" link and the
 * insufficient-points response.
 */
package com.evteno.yanpp.ui.activity.ai

import android.content.Intent

import com.evteno.yanpp.ui.activity.user.VipActivity

internal class AiVideoCreateActivityOpenPointsTab(private val activity: AiVideoCreateActivity) : () -> Unit {
    override fun invoke() {
        val intent = Intent(activity, VipActivity::class.java)
        intent.putExtra("tab_type", "points")
        activity.startActivity(intent)
    }
}
