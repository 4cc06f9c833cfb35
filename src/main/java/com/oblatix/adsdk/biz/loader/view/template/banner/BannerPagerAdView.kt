/*
 * Carousel banner template: a looping, auto-scrolling UltraViewPager shows one image per ad item,
 * with an optional label on each. The constructor fixes the item count and the label texts.
 * onAdLoaded later stores the drawables and installs an adapter that inflates each page on demand
 * from them, so nothing is shown before that call. Page changes reach the listener set through
 * setOnItemSelectListener as an item index. release stops the indicator and the auto-scroll.
 */
package com.oblatix.adsdk.biz.loader.view.template.banner

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.oblatix.adsdk.R
import com.oblatix.adsdk.biz.loader.view.BannerAdView
import com.oblatix.adsdk.biz.param.DisplayType
import com.oblatix.adsdk.ultraviewpager.UltraViewPager
import com.oblatix.adsdk.util.Utils

/**
 * 图片轮播banner模板
 */
internal class BannerPagerAdView(
    val activity: Context,
    val itemCount: Int,
    val tipList: List<String>
) : BannerAdView, ViewPager.OnPageChangeListener {

    private val rootView =
        LayoutInflater.from(activity).inflate(R.layout.banner_pager_ad_view, null, false)
    private val adViewPager: UltraViewPager = rootView.findViewById(R.id.viewpager)
    private val adClose: ImageView = rootView.findViewById(R.id.ad_close)
    private val adContainer: View = rootView.findViewById(R.id.ad_container)
    /**
     * Read by the adapter whenever a page is inflated, so it must be set before pages are built;
     * it is null until onAdLoaded runs.
     */
    private var resourceList: List<Drawable>? = null
    private var selectListener: BannerAdView.OnItemSelectListener? = null


    /**
     * Sets up the pager before any data arrives: horizontal scrolling, and dots centered at the
     * bottom with a 3dp radius and a 10dp bottom margin, white for the current page and 60% white
     * for the others.
     */
    init {
        adViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL)
        adViewPager.initIndicator()
        adViewPager.indicator.setOrientation(UltraViewPager.Orientation.HORIZONTAL)
            .setFocusColor(ContextCompat.getColor(activity, R.color.ad_sdk_white))
            .setNormalColor(ContextCompat.getColor(activity, R.color.ad_sdk_60p_white))
            .setRadius(Utils.dip2px(activity, 3f))
            .setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM)
            .setMargin(0, 0, 0, Utils.dip2px(activity, 10f))
            .build()
        // Positions seen by the adapter and by onPageSelected are reduced modulo itemCount, so
        // position 7 with 3 items maps to item 1.
        adViewPager.setInfiniteLoop(true);
        adViewPager.setOnPageChangeListener(this)
    }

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
     * Labels and images live inside each page rather than in the root, so none are exposed here.
     */
    override fun getAdTipView(): List<TextView> {
        return emptyList()
    }

    override fun getAdContainer(): View {
        return adContainer
    }

    override fun getAdImageView(): List<ImageView> {
        return emptyList()
    }

    override fun getAdVideoView(): TextureView? {
        return null
    }

    override fun getCloseButton(): ImageView {
        return adClose
    }

    override fun getAdViewPager(): UltraViewPager {
        return adViewPager
    }

    override fun onAdLoaded(
        displayType: DisplayType,
        width: Int,
        height: Int,
        resourceList: List<Drawable>?
    ) {
        this.resourceList = resourceList
        val adapter: PagerAdapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, item: Any): Boolean {
                return view === item
            }

            // POSITION_NONE makes the pager rebuild every page on a data change instead of keeping
            // stale views.
            override fun getItemPosition(`object`: Any): Int {
                return POSITION_NONE
            }

            // Each page object is its inflated view, so removing the object removes the page.
            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(if (item is View) item else null)
            }

            override fun getCount(): Int {
                return itemCount
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = LayoutInflater.from(activity)
                    .inflate(R.layout.banner_pager_image_item, null, false)
                val adImage = view.findViewById<ImageView>(R.id.ad_image)
                val adLabel = view.findViewById<TextView>(R.id.ad_label)

                val index = position % itemCount
                // An empty label text hides that page's label; tipList needs an entry for every
                // index below itemCount.
                if (TextUtils.isEmpty(tipList[index])) {
                    adLabel.visibility = View.GONE
                } else {
                    adLabel.text = tipList[index]
                }

                // A null resourceList, or one shorter than the index, leaves that page's image
                // blank instead of failing.
                this@BannerPagerAdView.resourceList?.let {
                    if (it.size > index) {
                        adImage.setImageDrawable(it[index])
                    }
                }
                container.addView(view)
                return view
            }
        }
        adViewPager.adapter = adapter
        adViewPager.setAutoScroll(3000)
        // The ratio is width over height, so 690 by 300 gives 2.3. A zero height skips the call
        // and leaves the ratio unchanged.
        if (height != 0) {
            adViewPager.setRatio(width * 1f / height)
        }
        // Shows the first page without animation once the adapter is attached.
        adViewPager.setCurrentItem(0, false)
    }

    override fun onAdLoadFail() {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Passes the item index, not the raw pager position.
     */
    override fun onPageSelected(position: Int) {
        selectListener?.onItemSelect(position % itemCount)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * The adapter and the stored drawables stay in place; only the indicator and the auto-scroll
     * are stopped.
     */
    override fun release() {
        adViewPager.disableIndicator()
        adViewPager.disableAutoScroll()
    }

    override fun setOnItemSelectListener(listener: BannerAdView.OnItemSelectListener) {
        this.selectListener = listener
    }
}
