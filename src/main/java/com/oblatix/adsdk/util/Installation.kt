/*
 * Returns a random UUID per install, written once to the INSTALLATION file under filesDir and then
 * cached in sID. The method is synchronized, so two threads racing on the first call cannot write
 * two different ids.
 */
package com.oblatix.adsdk.util

import android.content.Context
import java.io.File
import java.util.UUID

/**
 * 安装标识：首次调用时生成的随机 id，存于应用私有目录，卸载前不变
 */
object Installation {

    private const val INSTALLATION = "INSTALLATION"

    private var sID: String? = null

    @JvmStatic
    @Synchronized
    fun id(context: Context?): String {
        sID?.let { return it }
        // A null context gives an id that is never saved but is still cached, so later calls with
        // a context return it for the rest of the process.
        val id = if (context == null) {
            UUID.randomUUID().toString()
        } else {
            val file = File(context.filesDir, INSTALLATION)
            try {
                if (!file.exists()) {
                    file.writeText(UUID.randomUUID().toString())
                }
                // The id is whatever text the file holds, read back even right after it is
                // written.
                file.readText()
            } catch (e: Exception) {
                e.printStackTrace()
                // If the file cannot be written or read, a fresh id is used and kept only for this
                // process.
                UUID.randomUUID().toString()
            }
        }
        sID = id
        return id
    }
}
