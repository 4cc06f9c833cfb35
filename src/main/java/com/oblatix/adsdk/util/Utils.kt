/*
 * Converts between dp, sp and pixels using the context's display metrics, reads the screen size,
 * builds a user agent fit for a request header and checks for an internet-capable network. Every
 * method takes a nullable context and falls back instead of failing when it is null: density 1,
 * size 0, the system http agent, or false.
 */
package com.oblatix.adsdk.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.webkit.WebSettings

/**
 * 设备与尺寸工具
 */
object Utils {

    @JvmStatic
    fun dip2px(context: Context?, dpValue: Float): Int {
        val scale = density(context)
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun dip2px(context: Context?, dpValue: Int): Int = dip2px(context, dpValue.toFloat())

    @JvmStatic
    fun px2dip(context: Context?, pxValue: Float): Int {
        val scale = density(context)
        return (pxValue / scale + 0.5f).toInt()
    }

    @JvmStatic
    fun px2dip(context: Context?, pxValue: Int): Int = px2dip(context, pxValue.toFloat())

    @JvmStatic
    fun sp2px(context: Context?, spValue: Float): Float {
        // Without a context the sp value comes back unscaled.
        val metrics = (context ?: return spValue).resources.displayMetrics
        @Suppress("DEPRECATION")
        return spValue * metrics.scaledDensity
    }

    @JvmStatic
    fun getScreenWidth(context: Context?): Int =
        context?.resources?.displayMetrics?.widthPixels ?: 0

    @JvmStatic
    fun getScreenHeight(context: Context?): Int =
        context?.resources?.displayMetrics?.heightPixels ?: 0

    /**
     * The WebView user agent when one can be had, otherwise the system http agent.
     */
    @JvmStatic
    fun getUserAgentString(context: Context?): String {
        var userAgent: String? = null
        if (context != null) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        // An empty WebView agent also falls back to http.agent, and a missing property leaves an
        // empty string.
        if (userAgent.isNullOrEmpty()) {
            userAgent = System.getProperty("http.agent") ?: ""
        }
        // Header values must be printable ASCII.
        val result = StringBuilder()
        for (c in userAgent) {
            if (c <= '\u001f' || c >= '\u007f') {
                result.append(String.format("\\u%04x", c.code))
            } else {
                result.append(c)
            }
        }
        return result.toString()
    }

    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        return try {
            // A missing active network or missing capabilities counts as offline, and so does any
            // thrown error.
            val network = manager.activeNetwork ?: return false
            val capabilities = manager.getNetworkCapabilities(network) ?: return false
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    private fun density(context: Context?): Float =
        context?.resources?.displayMetrics?.density ?: 1f
}
