/*
 * Pairs a view and a resource URL with the loaded resource of type R or the error, and reports the
 * size and extension to use.
 */
package com.oblatix.adsdk.res

import android.view.View
import com.oblatix.adsdk.data.model.AdvertisementInfo

class AdResourceTarget<T : View?, R> constructor(

    val view: T?,
    val url: String?,
    private val fallbackWidth: Int,
    private val fallbackHeight: Int,
    val adInfo: AdvertisementInfo? = null
) {

    var resource: R? = null

    var throwable: Throwable? = null


    /**
     * Int.MIN_VALUE means no usable width: the view is null, or both its width and fallbackWidth
     * are 0.
     */
    val width: Int get() {
        if (view == null) {
            return Int.MIN_VALUE
        }
        if (view.width != 0) {
            return view.width
        }
        if (fallbackWidth != 0) {
            return fallbackWidth
        }
        return Int.MIN_VALUE
    }

    val height: Int get() {
        if (view == null) {
            return Int.MIN_VALUE
        }
        if (view.height != 0) {
            return view.height
        }
        if (fallbackHeight != 0) {
            return fallbackHeight
        }
        return Int.MIN_VALUE
    }

    /**
     * 获取扩展名
     */
    val ext: String get() {

        // Returns the text after the last dot of the whole URL, so pic.jpg gives jpg, and a URL
        // with no dot gives an empty string.
        url?.apply {
            val lastIndexOf = url.lastIndexOf(".")
            if (lastIndexOf != -1) {
                return url.substring(lastIndexOf + 1)
            }
        }

        return ""
    }

}
