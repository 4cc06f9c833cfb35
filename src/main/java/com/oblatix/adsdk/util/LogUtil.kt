/*
 * Sends debug messages to Logcat only while Config.LOGGING is true; debugLog is the same call
 * under a second name.
 */
package com.oblatix.adsdk.util

import android.util.Log
import com.oblatix.adsdk.constant.Config

/**
 * 日志工具（Java 调用），只在 Config.LOGGING 打开时输出
 */
object LogUtil {

    @JvmStatic
    fun d(tag: String, msg: String) {
        if (Config.LOGGING) {
            Log.d(tag, msg)
        }
    }

    @JvmStatic
    fun debugLog(tag: String, msg: String) = d(tag, msg)
}
