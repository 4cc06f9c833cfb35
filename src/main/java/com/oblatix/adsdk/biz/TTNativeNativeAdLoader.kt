/*
 * Extends the native loader with a setter for render and interaction callbacks.
 */
package com.oblatix.adsdk.biz

interface TTNativeNativeAdLoader : NativeAdLoader {
    fun setAdCallback(callback: TTNativeAdCallBack)
}
