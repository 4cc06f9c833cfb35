/*
 * Fetches a resource from an http or https URL, or copies it from a local path, into a destination
 * file, and returns whether that file exists afterwards, appending any error text to the caller's
 * buffer. Calls for the same URL are serialized on a per-URL lock object. Data is written to a
 * randomly named file in a temp subfolder and is renamed onto the destination only after the copy
 * completes.
 */
package com.oblatix.adsdk.res

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.HttpsURLConnection

object AdResourceDownloader {
    /**
     * Holds one lock object per URL; entries are never removed, so every distinct URL keeps its
     * object for the life of the process.
     */
    private val mutexMap: ConcurrentHashMap<String, Any> = ConcurrentHashMap()

    fun downloadFile(fileUrl: String?, destFile: File, msg: StringBuffer): Boolean {

        if (fileUrl.isNullOrEmpty()) {
            msg.append("fileUrl is empty")
            return false
        }

        val mutex = mutexMap.getOrPut(fileUrl) { Any() }

        mutexMap[fileUrl] = mutex

        synchronized(mutex) {

            // An existing destination counts as done, so a caller that waited on the same URL and
            // destination returns at once without fetching again.
            if (destFile.exists() && destFile.isFile) {
                return true
            }

            val parentFile = destFile.parentFile

            if (parentFile == null) {
                msg.append("parentFile is null")
                return false
            }

            if (!parentFile.exists()) {
                parentFile.mkdirs()
            }

            // 生成临时文件名
            val randomName =
                Integer.toHexString(SecureRandom().nextInt(4096 * 15) + 4096)

            val tempFile = File("${parentFile.absolutePath}/temp/${randomName}")

            val tempParentFile = tempFile.parentFile

            if (tempParentFile == null) {
                msg.append("tempParentFile is null")
                return false
            }

            if (!tempParentFile.exists()) {
                tempParentFile.mkdirs()
            }

            var success = true
            var urlConnection: HttpURLConnection? = null
            var inputStream: InputStream? = null
            var newFileOutputStream: FileOutputStream? = null

            try {

                // The http prefix covers both http and https; any other string is opened as a
                // local file path.
                if (fileUrl.startsWith("http")) {
                    val url = URL(fileUrl)


                    if (url.protocol.equals("https", true)) {
                        val httpsConnection = url.openConnection() as HttpsURLConnection
                        urlConnection = httpsConnection
                    } else {
                        urlConnection = url.openConnection() as HttpURLConnection
                    }

                    urlConnection.connectTimeout = 20000
                    urlConnection.readTimeout = 20000

                    inputStream = urlConnection.inputStream

                } else {
                    inputStream = FileInputStream(File(fileUrl))

                }

                newFileOutputStream = FileOutputStream(tempFile);
                val buffer: ByteArray = ByteArray(1024 * 4)

                var length = 0

                while (inputStream!!.read(buffer, 0, buffer.size).also {
                        length = it
                    } != -1) {
                    newFileOutputStream.write(buffer, 0, length)
                }

                urlConnection?.disconnect()

            } catch (e: Exception) {

                e.printStackTrace()
                msg.append(e.message)
                success = false


            } finally {

                try {
                    inputStream?.close()
                    newFileOutputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                urlConnection?.disconnect()

            }

            // Renaming only after a full copy keeps a partial file away from destFile, where the
            // existence check above would accept it.
            if (success) {

                if (!tempFile.renameTo(destFile)) {
                    msg.append("renameTo fail")
                    success = false
                }
            }


            if (!success) {
                tempFile.delete()
            }

            return destFile.exists() && destFile.isFile
        }
    }

}
