/*
 * Text view that turns on inter-word justification when it is created, on Android 8.0 (API 26) and
 * later. On older versions the check skips this, and the text keeps its usual alignment.
 */
package com.evteno.yanpp.ui.widget

import android.content.Context
import android.graphics.text.LineBreaker
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 *    desc   : 两端对齐的 TextView
 */
class XQJustifyTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            justificationMode = LineBreaker.JUSTIFICATION_MODE_INTER_WORD
        }
    }
}
