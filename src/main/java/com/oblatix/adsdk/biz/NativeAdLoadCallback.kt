/*
 * Receives the result of a native ad load: ad data with its image size, an error code with a
 * message, or a notice that no ad was returned.
 */
package com.oblatix.adsdk.biz

interface NativeAdLoadCallback {
    fun onAdLoad(
        loader: NativeAdLoader,
        callResult: String?,
        title: String?,
        type: String,
        imageUrl: String,
        width: Int,
        height: Int
    )
    fun onError(code: Int, message: String)
    fun onNoAdData()
    /**
     * Has an empty default body, so implementers may leave it out.
     */
    fun onAdLoaded(loader: NativeAdLoader) {}
}
