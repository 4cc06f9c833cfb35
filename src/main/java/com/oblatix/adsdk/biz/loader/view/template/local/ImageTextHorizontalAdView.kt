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
 * Native image-text template (position 5, template 7): image on the left, title and subtitle on the right.
 */
class ImageTextHorizontalAdView(activity: Context) : NativeAdView {
    /**
     * Inflated with no parent and not attached. The caller adds getRootView() to its own
     * container.
     */
    private val rootView: View = LayoutInflater.from(activity)
        .inflate(R.layout.template_image_text_horizontal_ad, null, false)
    private val adImage: ImageView = rootView.findViewById(R.id.ad_image)
    private val tvTitle: TextView = rootView.findViewById(R.id.ad_title)
    private val tvSubTitle: TextView = rootView.findViewById(R.id.ad_subtitle)
    private val adTip: TextView = rootView.findViewById(R.id.ad_label)
    private val adClose: ImageView = rootView.findViewById(R.id.ad_close)

    override fun getAdTipView(): TextView? {
        return adTip
    }

    override fun getAdTitleView(): TextView? {
        return tvTitle
    }

    override fun getAdSubTitleView(): TextView? {
        return tvSubTitle
    }

    /**
     * Builds a new list on each call, so changing the returned list never alters this view.
     */
    override fun getAdImageView(): MutableList<ImageView> {
        val list = ArrayList<ImageView>()
        list.add(adImage)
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
        listOf(adImage).forEach { it.scaleType = scaleType }
    }

    /**
     * A failed load leaves the view as it was inflated; the loader does not attach it.
     */
    override fun onAdLoadFail() {

    }
}
