package com.oblatix.adsdk.biz.loader.view.template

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
 * A native ad template made of one layout: the views it has (title, subtitle, label, close, the
 * images ad_image or ad_image_1..3, the video and its volume) are what the template offers.
 */
open class TemplateAdView(activity: Context, layout: Int) : NativeAdView {
    /**
     * Inflated with no parent and not attached. The caller adds getRootView() to its own
     * container.
     */
    private val rootView: View = LayoutInflater.from(activity).inflate(layout, null, false)
    private val adImages: List<ImageView> =
        listOf(R.id.ad_image, R.id.ad_image_1, R.id.ad_image_2, R.id.ad_image_3)
            .mapNotNull { rootView.findViewById<ImageView>(it) }
    private val adVideo: TextureView? = rootView.findViewById(R.id.ad_video)
    private val adVolume: ImageView? = rootView.findViewById(R.id.ad_volume)
    private val tvTitle: TextView? = rootView.findViewById(R.id.ad_title)
    private val tvSubTitle: TextView? = rootView.findViewById(R.id.ad_subtitle)
    private val adTip: TextView? = rootView.findViewById(R.id.ad_label)
    private val adClose: ImageView? = rootView.findViewById(R.id.ad_close)

    override fun getAdTipView(): TextView? = adTip

    override fun getAdTitleView(): TextView? = tvTitle

    override fun getAdSubTitleView(): TextView? = tvSubTitle

    /**
     * Builds a new list on each call, so changing the returned list never alters this view.
     */
    override fun getAdImageView(): MutableList<ImageView> = ArrayList(adImages)

    override fun getAdVideoView(): TextureView? = adVideo

    override fun getAdVideoVolumeView(): ImageView? = adVolume

    override fun getCloseButton(): ImageView? = adClose

    override fun getRootView(): View = rootView

    /**
     * The video view keeps its layout size (the loader scales the video into it). Images:
     * FIT_PARENT stretches them, WRAP_CONTENT_CENTER shows them whole, anything else crops them
     * to fill.
     */
    override fun onAdLoaded(displayType: DisplayType, width: Int, height: Int) {
        adVideo?.visibility = View.VISIBLE
        val scaleType = when (displayType) {
            DisplayType.FIT_PARENT -> ImageView.ScaleType.FIT_XY
            DisplayType.WRAP_CONTENT_CENTER -> ImageView.ScaleType.CENTER_INSIDE
            else -> ImageView.ScaleType.CENTER_CROP
        }
        adImages.forEach { it.scaleType = scaleType }
    }

    /**
     * A failed load leaves the view as it was inflated; the loader does not attach it.
     */
    override fun onAdLoadFail() {

    }
}
