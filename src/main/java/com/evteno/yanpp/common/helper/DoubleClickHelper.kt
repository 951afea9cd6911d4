/*
 * Reports whether two successive calls, from any caller, came within the given number of
 * milliseconds.
 */
package com.evteno.yanpp.common.helper

import android.os.SystemClock

/**
 *    desc   : 防双击判断工具类
 */
object DoubleClickHelper {

    /** 数组的长度为2代表只记录双击操作 */
    private val TIME_ARRAY = LongArray(2)

    /**
     * 是否在短时间内进行了双击操作
     */
    fun isOnDoubleClick(time: Int = 1500): Boolean {
        // Example: calls at uptime 1000 and 2000 with time 1500 give 1000 >= 500, so the second
        // call counts as a double click.
        System.arraycopy(TIME_ARRAY, 1, TIME_ARRAY, 0, TIME_ARRAY.size - 1)
        TIME_ARRAY[TIME_ARRAY.size - 1] = SystemClock.uptimeMillis()
        return TIME_ARRAY[0] >= SystemClock.uptimeMillis() - time
    }
}
