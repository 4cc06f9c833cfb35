/*
 * Provides a native ad template on the long image-and-text layout, exposing its image, title and
 * close button through the NativeAdView contract. Tip, subtitle and video getters return null, so
 * callers can bind only those three views plus the root. Neither load callback does any work, so
 * the views keep whatever the layout defines until a caller fills them.
 */
package com.oblatix.adsdk.biz.loader.view.template.newnative

import android.content.Context
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oblatix.adsdk.R
import com.oblatix.adsdk.biz.loader.view.NativeAdView
import com.oblatix.adsdk.biz.param.DisplayType

class NewLongImageTextAdView(activity: Context) : NativeAdView {
    /**
     * With no parent given, the layout params declared on the layout's root are ignored until the
     * view is added to a container.
     */
    private val rootView: View = LayoutInflater.from(activity)
        .inflate(R.layout.layout_new_long_image_text_ad, null, false)
    private val adImage: ImageView = rootView.findViewById(R.id.ad_image)
    private val tvTitle: TextView = rootView.findViewById(R.id.tv_title)
    private val adClose: ImageView = rootView.findViewById(R.id.ad_close)
    override fun getAdTipView(): TextView? {
        return null
    }

    override fun getAdSubTitleView(): TextView? {
        return null
    }

    /**
     * Each call wraps the single image in a fresh list.
     */
    override fun getAdImageView(): MutableList<ImageView> {
        val list = ArrayList<ImageView>()
        list.add(adImage)
        return list
    }

    override fun getAdVideoView(): TextureView? {
        return null
    }

    override fun getAdTitleView(): TextView? {
        return tvTitle
    }


    override fun getCloseButton(): ImageView? {
        return adClose
    }

    override fun getRootView(): View {
        return rootView
    }

    override fun onAdLoaded(displayType: DisplayType, width: Int, height: Int) {

    }

    override fun onAdLoadFail() {

    }
}
