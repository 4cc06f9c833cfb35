package com.oblatix.adsdk.biz.loader.view

import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oblatix.adsdk.biz.param.DisplayType

/**
 * Unlike BannerAdView, this exposes a single tip view rather than a list.
 */
interface NativeAdView {
    fun getRootView(): View

    fun getAdTitleView(): TextView?

    fun getAdSubTitleView(): TextView?

    fun getAdTipView(): TextView?

    fun getAdImageView(): List<ImageView>

    fun getAdVideoView(): TextureView?

    fun getAdVideoVolumeView(): ImageView? {
        return null
    }

    fun getCloseButton(): ImageView?

    fun onAdLoaded(displayType: DisplayType, width: Int, height: Int)

    fun onAdLoadFail()
}
