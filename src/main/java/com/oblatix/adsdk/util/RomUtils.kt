/*
 * Tells which device maker's system the app runs on by lowercasing Build.MANUFACTURER and
 * Build.BRAND and checking names against them; a check is true when either field contains any of
 * its names, so a brand of "Redmi" counts as the Xiaomi ROM.
 */
package com.oblatix.adsdk.util

import android.os.Build

/**
 * 厂商 ROM 判断（按 Build 的厂商与品牌）
 */
object RomUtils {

    @JvmStatic
    fun isSamsungRom(): Boolean = isRom("samsung")

    @JvmStatic
    fun isMiuiRom(): Boolean = isRom("xiaomi", "redmi")

    @JvmStatic
    fun isVivoRom(): Boolean = isRom("vivo")

    @JvmStatic
    fun isOppoRom(): Boolean = isRom("oppo", "realme", "oneplus")

    private fun isRom(vararg names: String): Boolean {
        val manufacturer = (Build.MANUFACTURER ?: "").lowercase()
        val brand = (Build.BRAND ?: "").lowercase()
        return names.any { manufacturer.contains(it) || brand.contains(it) }
    }
}
