package com.oblatix.adsdk.util

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/**
 * 文件工具
 */
object FileUtil {

    /**
     * Writes the bitmap as PNG (JPEG when the file name ends in .jpg or .jpeg), making the parent
     * folders; false when anything fails.
     */
    @JvmStatic
    fun saveFileToSDCard(bitmap: Bitmap?, file: File): Boolean {
        if (bitmap == null) {
            return false
        }
        return try {
            file.parentFile?.mkdirs()
            val name = file.name.lowercase()
            val format = if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                Bitmap.CompressFormat.JPEG
            } else {
                Bitmap.CompressFormat.PNG
            }
            FileOutputStream(file).use { bitmap.compress(format, 100, it) }
        } catch (e: Exception) {
            e.printStackTrace()
            file.delete()
            false
        }
    }
}
