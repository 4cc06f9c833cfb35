/*
 * Counts one slot's exposures and skips for one day, and isToday lets readers discard counters
 * left from an earlier date.
 */
package com.oblatix.adsdk.data.model

import androidx.annotation.Keep
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 广告位当天的曝光、跳过次数
 */
@Keep
class AdDayActionInfo {

    /** 记录的日期（yyyy-MM-dd），创建时为当天 */
    var day: String = today()

    var exposeCount: Int = 0

    var skipCount: Int = 0

    fun isToday(): Boolean = day == today()

    /**
     * Uses the device's default time zone; Locale.US keeps the digits ASCII, so stored and fresh
     * strings compare equal.
     */
    private fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
}
