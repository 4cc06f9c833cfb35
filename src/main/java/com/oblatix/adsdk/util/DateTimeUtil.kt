package com.oblatix.adsdk.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 时间工具
 */
object DateTimeUtil {

    private val PATTERNS = arrayOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")

    /**
     * Time text as epoch milliseconds: "yyyy-MM-dd HH:mm:ss" (or a shorter form of it), or a
     * number of milliseconds (seconds when it has 10 digits). 0 for null or unreadable text.
     */
    @JvmStatic
    fun formatStringToLong(time: String?): Long {
        val text = time?.trim()
        if (text.isNullOrEmpty()) {
            return 0L
        }
        text.toLongOrNull()?.let { return if (text.length == 10) it * 1000 else it }
        for (pattern in PATTERNS) {
            try {
                val format = SimpleDateFormat(pattern, Locale.US)
                format.isLenient = false
                return format.parse(text)?.time ?: continue
            } catch (ignore: ParseException) {
            }
        }
        return 0L
    }
}
