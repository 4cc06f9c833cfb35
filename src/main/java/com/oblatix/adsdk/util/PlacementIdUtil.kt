package com.oblatix.adsdk.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * 聚合（TopOn）应用的 app id 与 app key，来自应用清单的 meta-data：ATSDK_APP_ID、ATSDK_APP_KEY
 */
object PlacementIdUtil {

    private const val META_APP_ID = "ATSDK_APP_ID"
    private const val META_APP_KEY = "ATSDK_APP_KEY"

    @JvmStatic
    fun getAppId(context: Context): String = readMeta(context, META_APP_ID)

    @JvmStatic
    fun getAppKey(context: Context): String = readMeta(context, META_APP_KEY)

    /** The value as text (a number in the manifest is read as one); "" when absent. */
    private fun readMeta(context: Context, key: String): String {
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            info.metaData?.get(key)?.toString() ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
