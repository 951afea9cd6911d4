/*
 * Shared Compose text styles, each named after its color and size: 16sp text in opaque 0x666666
 * and in opaque 0x999999.
 */
package com.evteno.yanpp.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

/**
 *    desc   : 常用文字样式
 */
object AppTextStyles {

    val text_666666_sp_16 = TextStyle(color = Color(0xFF666666), fontSize = 16.sp)

    val text_999999_sp_16 = TextStyle(color = Color(0xFF999999), fontSize = 16.sp)
}
