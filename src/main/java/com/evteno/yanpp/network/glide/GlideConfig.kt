package com.evteno.yanpp.network.glide

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 *    desc   : Glide 全局配置，由它生成 GlideApp
 */
@GlideModule
class GlideConfig : AppGlideModule()
