/*
 * Contract for requesting an ad of a given size and for cancelling it with clear().
 */
package com.oblatix.adsdk.biz.request

interface OblatixAdRequest {

    fun requestAd(width: Int, height: Int, timeout: Long = 0, useCache: Boolean = true)

    fun requestAd(width: Int, height: Int, extra: String? = null, timeout: Long = 0, useCache: Boolean = true)

    fun clear()
}
