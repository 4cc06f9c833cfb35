/*
 * Video banner template: it inflates a layout with a TextureView inside a ratio frame, plus a
 * label and a close button, and exposes them through the BannerAdView getters. The TextureView
 * acts both as the ad container and as the video surface. The title, subtitle, image and pager
 * getters return nothing. onAdLoaded only sizes the frame from the ad's width and height, ignoring
 * the display type and drawables. The fail, select and release hooks are empty, so nothing in this
 * class plays video into the surface.
 */
package com.oblatix.adsdk.biz.loader.view.template.banner

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oblatix.adsdk.R
import com.oblatix.adsdk.biz.loader.view.BannerAdView
import com.oblatix.adsdk.biz.loader.view.template.ratioview.RatioDatumMode
import com.oblatix.adsdk.biz.loader.view.template.ratioview.RatioFrameLayout
import com.oblatix.adsdk.biz.param.DisplayType
import com.oblatix.adsdk.ultraviewpager.UltraViewPager

/**
 * banner视频模板
 */
internal class BannerVideoAdView(activity: Context) : BannerAdView {
    private val rootView = LayoutInflater.from(activity)
        .inflate(R.layout.banner_video_ad_view, null, false)
    private val videoContainer: RatioFrameLayout = rootView.findViewById(R.id.video_container)
    private val videoView: TextureView = rootView.findViewById(R.id.ad_video)
    private val adTip: TextView = rootView.findViewById(R.id.ad_label)
    private val adClose: ImageView = rootView.findViewById(R.id.ad_close)

    override fun getRootView(): View {
        return rootView
    }

    override fun getAdTitleView(): TextView? {
        return null
    }

    override fun getAdSubTitleView(): TextView? {
        return null
    }

    /**
     * Builds a new one-element list on every call.
     */
    override fun getAdTipView(): List<TextView>? {
        val tipList = ArrayList<TextView>()
        tipList.add(adTip)
        return tipList
    }

    /**
     * This is the same view that getAdVideoView returns, so the container and the video surface
     * are one object.
     */
    override fun getAdContainer(): View {
        return videoView
    }

    override fun getAdImageView(): List<ImageView> {
        return emptyList()
    }

    override fun getAdVideoView(): TextureView {
        return videoView
    }

    override fun getCloseButton(): ImageView? {
        return adClose;
    }

    override fun getAdViewPager(): UltraViewPager? {
        return null
    }

    override fun onAdLoaded(
        displayType: DisplayType,
        width: Int,
        height: Int,
        resourceList: List<Drawable>?
    ) {
        // The ratio goes on the surrounding frame rather than on the TextureView.
        videoContainer.setRatio(RatioDatumMode.DATUM_WIDTH, width, height)
    }

    override fun onAdLoadFail() {

    }

    override fun setOnItemSelectListener(listener: BannerAdView.OnItemSelectListener) {

    }

    override fun release() {

    }


}
