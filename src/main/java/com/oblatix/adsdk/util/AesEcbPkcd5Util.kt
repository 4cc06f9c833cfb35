package com.oblatix.adsdk.util

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * 请求签名：AES/ECB/PKCS5Padding 加密后转十六进制
 *
 * The signing key is not part of this code base; the host sets it with setKey. Without a key (or
 * with one that is not 16, 24 or 32 bytes) there is no signature and encryptHex returns "".
 */
object AesEcbPkcd5Util {

    private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"

    @Volatile
    private var key: ByteArray? = null

    @JvmStatic
    fun setKey(key: String?) {
        this.key = key?.toByteArray(Charsets.UTF_8)?.takeIf { it.size == 16 || it.size == 24 || it.size == 32 }
    }

    @JvmStatic
    fun encryptHex(content: String?): String {
        val secret = key ?: return ""
        if (content == null) {
            return ""
        }
        return try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(secret, "AES"))
            cipher.doFinal(content.toByteArray(Charsets.UTF_8)).toHex()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
