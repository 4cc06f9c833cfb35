/*
 * Hashes UTF-8 text with MD5 and returns it as lowercase hex through toHex, which AesEcbPkcd5Util
 * also uses for its output. isMD5Str only checks whether text has the shape of such a digest.
 */
package com.oblatix.adsdk.util

import java.security.MessageDigest

/**
 * MD5 摘要（32 位小写十六进制）
 */
object MD5Util {

    private val MD5_PATTERN = Regex("^[0-9a-fA-F]{32}$")

    /**
     * A null text is hashed as empty text.
     */
    @JvmStatic
    fun getMD5String(text: String?): String = md5Crypto(text ?: "")

    @JvmStatic
    fun md5Crypto(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return digest.toHex()
    }

    @JvmStatic
    fun isMD5Str(text: String?): Boolean = text != null && MD5_PATTERN.matches(text)
}

internal fun ByteArray.toHex(): String {
    val result = StringBuilder(size * 2)
    for (b in this) {
        // Masking turns a negative byte into 0..255, so -1 gives 255 and "ff", and 10 gives "0a"
        // with its leading zero.
        val value = b.toInt() and 0xff
        result.append("0123456789abcdef"[value shr 4]).append("0123456789abcdef"[value and 0x0f])
    }
    return result.toString()
}
