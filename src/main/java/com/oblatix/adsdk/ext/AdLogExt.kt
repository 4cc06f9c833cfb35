/*
 * Debug logging under one fixed tag, written only while Config.LOGGING is on.
 */
package com.oblatix.adsdk.ext

import android.util.Log
import com.oblatix.adsdk.constant.Config

private const val TAG = "OblatixAdSdk"

/**
 * 调试日志，只在 Config.LOGGING 打开时输出
 */
fun adLog(msg: String) {
    if (Config.LOGGING) {
        Log.d(TAG, msg)
    }
}

/**
 * Both forms compile to a static adLog(String), so the extension needs its own JVM name.
 */
@JvmName("adLogSelf")
fun String.adLog() = adLog(this)
