package com.oblatix.adsdk.biz.loader.view

import android.graphics.drawable.Drawable
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oblatix.adsdk.biz.param.DisplayType
import com.oblatix.adsdk.ultraviewpager.UltraViewPager

/**
 * Contract shared by banner templates. Getters return null or an empty list when a template has no
 * such element, so callers must handle both.
 */
interface BannerAdView {
    fun getRootView(): View

    fun getAdTitleView(): TextView?

    fun getAdSubTitleView(): TextView?

    fun getAdTipView(): List<TextView>?

    fun getAdContainer(): View

    fun getAdImageView(): List<ImageView>

    fun getAdVideoView(): TextureView?

    fun getCloseButton(): ImageView?

    fun getAdViewPager(): UltraViewPager?

    fun onAdLoaded(displayType: DisplayType, width: Int, height: Int, resourceList: List<Drawable>?)

    fun onAdLoadFail()

    fun setOnItemSelectListener(listener: OnItemSelectListener)

    fun release()

    /**
     * Pager templates report the data index, which is the pager position wrapped by the item
     * count.
     */
    interface OnItemSelectListener {
        fun onItemSelect(position: Int)
    }
}
