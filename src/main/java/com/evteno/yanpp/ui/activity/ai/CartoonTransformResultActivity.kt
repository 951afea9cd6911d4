/*
 * Shows a stored cartoon transform result and lets the user save it to the photo gallery. initView
 * reads a JSON string from the default MMKV store and parses it into the result bean. It loads the
 * bean's res_url into the image view with Glide, then sets up the button to write the image view's
 * current drawable, as a bitmap, through MediaStore.
 */
package com.evteno.yanpp.ui.activity.ai

import android.provider.MediaStore
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap
import com.evteno.yanpp.R
import com.evteno.yanpp.core.base.AppActivity
import com.evteno.yanpp.network.api.AppApi
import com.evteno.yanpp.network.glide.GlideApp
import com.alibaba.fastjson.JSONObject
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mmkv.MMKV

class CartoonTransformResultActivity : AppActivity() {
    /**
     * Lives only in this activity instance; after the first successful save, later taps just show
     * a toast instead of inserting another copy.
     */
    private var isSaved: Boolean = false
    private val kv = MMKV.defaultMMKV()
    private val mIvResultView by lazy { findViewById<ImageView>(R.id.iv_result) }
    private val mBthSavePicture by lazy { findViewById<Button>(R.id.btn_transform) }

    override fun getLayoutId(): Int = R.layout.cartoon_transform_result_activity

    override fun createStatusBarConfig(): ImmersionBar {
        val barColor = R.color.white
        return super.createStatusBarConfig()
            .navigationBarColor(barColor)
            .statusBarDarkFont(false)
    }

    override fun initView() {

        val beanString = kv.getString("MMKV_CARTOON_RESULT", "")

        // With no stored result, the method returns before loading any image, so the save button
        // never gets a click listener.
        if (TextUtils.isEmpty(beanString)) {
            return
        }

        val bean = JSONObject.parseObject(
            beanString,
            AppApi.CartoonTransformApi.CartoonTransformResultBean::class.java
        )

        mIvResultView?.let {
            GlideApp.with(this).load(bean.res_url).into(it)
        }

        mBthSavePicture?.let {
            it.setOnClickListener {
                if (isSaved){
                    toast("已保存到相册")
                    return@setOnClickListener
                }
                // ImageUtils.save2Album 在 Android 10 以上以 MIME image/* 写入相册，会被系统拒绝
                if (MediaStore.Images.Media.insertImage(contentResolver, mIvResultView?.drawable?.toBitmap(), "cartoon", null) == null) {
                    // A null return from insertImage means no gallery entry was created; isSaved
                    // stays false, so the next tap tries again.
                    toast("保存失败")
                    return@setOnClickListener
                }
                isSaved = true
                toast("保存成功")
            }
        }

    }

    override fun initData() {
    }
}
