/*
 * Extends the native loader with a setter for load and interaction callbacks.
 */
package com.oblatix.adsdk.biz

interface YsNativeNativeAdLoader : NativeAdLoader {
    fun setAdCallback(callback: YsNativeAdCallBack)
}
