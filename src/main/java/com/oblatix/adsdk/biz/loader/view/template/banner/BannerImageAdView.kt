/*
 * Single-image banner template: it inflates one layout and hands its image, label and close button
 * to the BannerAdView caller through getters. The title, subtitle, video and pager getters return
 * null because this layout holds none of them. When the ad loads, onAdLoaded sizes the image from
 * the ad's width and height and picks a scale type from the DisplayType. The fail, item-select and
 * release hooks do nothing.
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
import com.oblatix.adsdk.biz.loader.view.template.ratioview.RatioImageView
import com.oblatix.adsdk.biz.param.DisplayType
import com.oblatix.adsdk.ultraviewpager.UltraViewPager

/**
 * banner图模板
 */
class BannerImageAdView(activity: Context) : BannerAdView {
    /**
     * Inflated with a null parent and not attached, so the caller must add getRootView's result to
     * a container itself.
     */
    private val rootView = LayoutInflater.from(activity)
        .inflate(R.layout.banner_image_ad_view, null, false)
    private val image: RatioImageView = rootView.findViewById(R.id.ad_image)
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
     * Builds a fresh one-element list on every call.
     */
    override fun getAdTipView(): List<TextView> {
        val tipList = ArrayList<TextView>()
        tipList.add(adTip)
        return tipList
    }

    /**
     * The image itself serves as the container, the same view that getAdImageView lists.
     */
    override fun getAdContainer(): View {
        return image
    }

    override fun getAdImageView(): List<ImageView> {
        val list = ArrayList<ImageView>()
        list.add(image)
        return list
    }

    override fun getAdVideoView(): TextureView? {
        return null
    }

    override fun getCloseButton(): ImageView {
        return adClose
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
        image.setRatio(RatioDatumMode.DATUM_WIDTH, width, height)
        // FIT_PARENT stretches the image with FIT_XY, and WRAP_CONTENT_CENTER shrinks it to fit
        // centered without cropping. Any other DisplayType falls back to CENTER_CROP, which fills
        // the view and trims the overflow.
        when (displayType) {
            DisplayType.FIT_PARENT -> image.scaleType = ImageView.ScaleType.FIT_XY
            DisplayType.WRAP_CONTENT_CENTER -> image.scaleType = ImageView.ScaleType.CENTER_INSIDE
            else -> image.scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }

    override fun onAdLoadFail() {

    }

    override fun setOnItemSelectListener(listener: BannerAdView.OnItemSelectListener) {

    }

    override fun release() {

    }
}
