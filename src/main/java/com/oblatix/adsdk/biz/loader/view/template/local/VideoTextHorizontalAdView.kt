package com.oblatix.adsdk.biz.loader.view.template.local

import android.content.Context
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oblatix.adsdk.R
import com.oblatix.adsdk.biz.loader.view.NativeAdView
import com.oblatix.adsdk.biz.param.DisplayType

/**
 * Native video template (position 5, template 3): video on the left, title on the right.
 */
class VideoTextHorizontalAdView(activity: Context) : NativeAdView {
    /**
     * Inflated with no parent and not attached. The caller adds getRootView() to its own
     * container.
     */
    private val rootView: View = LayoutInflater.from(activity)
        .inflate(R.layout.template_video_text_horizontal_ad, null, false)
    private val adVideo: TextureView = rootView.findViewById(R.id.ad_video)
    private val adVolume: ImageView = rootView.findViewById(R.id.ad_volume)
    private val tvTitle: TextView = rootView.findViewById(R.id.ad_title)
    private val adTip: TextView = rootView.findViewById(R.id.ad_label)
    private val adClose: ImageView = rootView.findViewById(R.id.ad_close)

    override fun getAdTipView(): TextView? {
        return adTip
    }

    override fun getAdTitleView(): TextView? {
        return tvTitle
    }

    override fun getAdSubTitleView(): TextView? {
        return null
    }

    /**
     * A video template has no image, so the loader plays the video instead.
     */
    override fun getAdImageView(): MutableList<ImageView> {
        return ArrayList()
    }

    override fun getAdVideoView(): TextureView? {
        return adVideo
    }

    override fun getAdVideoVolumeView(): ImageView? {
        return adVolume
    }

    override fun getCloseButton(): ImageView? {
        return adClose
    }

    override fun getRootView(): View {
        return rootView
    }

    /**
     * The video view keeps its layout size; the loader scales the video into it.
     */
    override fun onAdLoaded(displayType: DisplayType, width: Int, height: Int) {
        adVideo.visibility = View.VISIBLE
    }

    /**
     * A failed load leaves the view as it was inflated; the loader does not attach it.
     */
    override fun onAdLoadFail() {

    }
}
