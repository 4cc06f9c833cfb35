package com.oblatix.adsdk.biz.loader.view

import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

interface SplashAdView {
    fun getRootView(): View

    fun getAdSdkContainer(): ViewGroup

    /**
     * Defaults to null, so image-only templates override only the required getters.
     */
    fun getAdVideoView(): TextureView? {
        return null
    }

    fun getAdImageView(): ImageView

    fun getAdVideoVolumeView(): ImageView? {
        return null
    }

    fun getAdSkipView(): View

    fun onAdLoaded(
        isVideo: Boolean,
        skipVisible: Boolean,
        volumeVisible: Boolean,
        width: Int,
        height: Int,
        duration: Int,
        countDownTime: Int,
        countDownColor: Int,
        color: String? = "",
        isMuted: Boolean = false
    )

    fun onAdLoadFail()

    fun onAdTick(second: Int)

    fun stopTick()

    fun release()
}
