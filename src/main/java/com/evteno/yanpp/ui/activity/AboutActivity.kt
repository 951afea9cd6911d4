/*
 * Shows an about screen: getLayoutId supplies the layout, and initView draws a round logo, fills
 * in the app version and makes one text view open a web page in BrowserActivity; initData does
 * nothing.
 */
package com.evteno.yanpp.ui.activity

import com.evteno.yanpp.ui.activity.main.BrowserActivity
import android.content.pm.PackageManager
import android.widget.ImageView
import android.widget.TextView


import com.evteno.yanpp.R
import com.evteno.yanpp.core.base.AppActivity
import com.evteno.yanpp.network.glide.GlideApp
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop

/**
 *    desc   : 关于
 */
class AboutActivity : AppActivity() {

    /**
     * Lazy, so findViewById runs on first use, which must come after the layout is set.
     */
    private val mIvMineLogoView: ImageView by lazy { findViewById(R.id.iv_mine_logo) }
    private val mTvVersion: TextView by lazy { findViewById(R.id.tv_version) }
    private val mTvBeiAn: TextView by lazy { findViewById(R.id.tv_beian) }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initView() {
        // CenterCrop fills the view first, then CircleCrop cuts that square to a circle.
        GlideApp.with(this)
            .load(R.drawable.imgs_logo)
            .transform(MultiTransformation(CenterCrop(), CircleCrop()))
            .into(mIvMineLogoView)
        try {
            // Versions like "1.2" show as "V1.2" plus a newline; on lookup failure the text is
            // left as is.
            mTvVersion.text = "V" + packageManager.getPackageInfo(packageName, 0).versionName + "\n"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        mTvBeiAn.setOnClickListener {
            BrowserActivity.start(this, "https://beian.miit.gov.cn/#/Integrated/index")
        }
    }

    override fun initData() {
    }
}
