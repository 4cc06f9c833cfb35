/*
 * Stream helpers: copyLarge moves a whole InputStream into an OutputStream and counts the bytes,
 * while closeQuietly closes any Closeable and drops the error.
 */
package com.oblatix.adsdk.util

import com.oblatix.adsdk.constant.OblatixAdConstants
import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream

/**
 * 流工具
 */
object IOUtil {

    /** Copies the whole stream; returns the byte count (0 for a null stream). */
    @JvmStatic
    fun copyLarge(input: InputStream?, output: OutputStream): Long {
        if (input == null) {
            return 0L
        }
        // Neither stream is closed here; the caller owns both. The Long count does not overflow
        // past 2 GB.
        val buffer = ByteArray(OblatixAdConstants.IO_BUFFER_SIZE)
        var count = 0L
        while (true) {
            val read = input.read(buffer)
            if (read == -1) {
                break
            }
            output.write(buffer, 0, read)
            count += read
        }
        output.flush()
        return count
    }

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            // A null argument is ignored, and an Exception from close is swallowed.
            closeable?.close()
        } catch (ignore: Exception) {
        }
    }
}
