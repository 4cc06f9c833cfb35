package com.oblatix.adsdk.biz.loader.view.template.info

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
 * Feed three-image template (position 6, template 10): title above three images; images come from adUrl.
 */
class ThreeImageVerticalAdView(activity: Context) : NativeAdView {
    /**
     * Inflated with no parent and not attached. The caller adds getRootView() to its own
     * container.
     */
    private val rootView: View = LayoutInflater.from(activity)
        .inflate(R.layout.template_three_image_vertical_ad, null, false)
    private val adImages: List<ImageView> = listOf(
        rootView.findViewById(R.id.ad_image_1),
        rootView.findViewById(R.id.ad_image_2),
        rootView.findViewById(R.id.ad_image_3)
    )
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
     * Builds a new list on each call, so changing the returned list never alters this view.
     */
    override fun getAdImageView(): MutableList<ImageView> {
        val list = ArrayList<ImageView>()
        list.addAll(adImages)
        return list
    }

    override fun getAdVideoView(): TextureView? {
        return null
    }

    override fun getCloseButton(): ImageView? {
        return adClose
    }

    override fun getRootView(): View {
        return rootView
    }

    /**
     * FIT_PARENT stretches the image, WRAP_CONTENT_CENTER shows it whole, anything else crops it
     * to fill.
     */
    override fun onAdLoaded(displayType: DisplayType, width: Int, height: Int) {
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
