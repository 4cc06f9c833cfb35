/*
 * Loads either one banner ad (video or image) or a pager of several image ads into a view chosen
 * at construction, reports a single load outcome, and attaches that view to a container only when
 * it is shown. Control runs from loadAd through OblatixAdResourceLoader, whose callbacks
 * (onResourceLoad*, onVideoLoad*) lead into loadSuccess, or into loadFail and then adLoadFail.
 * loadIn and loadOut make a load start once and end once, while isStartShow and the bidding fields
 * keep win and loss reports from repeating. showRtbAd relies on the width, height and drawables
 * stored by a finished load; if it is called earlier, width and height are still 0.
 */
package com.oblatix.adsdk.rtb.banner

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.loader.view.BannerAdView
import com.oblatix.adsdk.biz.loader.view.template.banner.BannerImageAdView
import com.oblatix.adsdk.biz.loader.view.template.banner.BannerPagerAdView
import com.oblatix.adsdk.biz.loader.view.template.banner.BannerVideoAdView
import com.oblatix.adsdk.biz.manager.PreLoadAdLoader
import com.oblatix.adsdk.biz.manager.PreLoadState
import com.oblatix.adsdk.biz.manager.PreLoadStateListener
import com.oblatix.adsdk.biz.param.BannerSize
import com.oblatix.adsdk.biz.param.DisplayType
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.res.AdResourceDisplay
import com.oblatix.adsdk.res.AdResourceLoadListener
import com.oblatix.adsdk.res.AdResourceTarget
import com.oblatix.adsdk.res.AdVideoLoadListener
import com.oblatix.adsdk.res.OblatixAdResourceLoader
import com.oblatix.adsdk.rtb.RTBBiddingAdListener
import com.oblatix.adsdk.util.AdUtils

/**
 * Registers itself as the listener for resource, video, pager selection, bidding and preload
 * callbacks, so every outcome returns to this instance. adContainer is replaced by showRtbAd, and
 * loaderListener is dropped on failure.
 */
class RtbBannerApiAdLoader(
    private val activity: Context,
    private val advertisementInfo: AdvertisementInfo,
    private val adInfoList: List<AdvertisementInfo>,
    private var adContainer: ViewGroup?,
    private val bannerSize: BannerSize,
    private var loaderListener: AdLoaderListener?,
    private var resourceLoadListener: AdResourceLoadListener?,
    private val biddingListener: RTBBiddingAdListener?,
    private val displayType: DisplayType
) : BaseTaskManager(),
    OblatixAdLoader, AdResourceLoadListener, AdVideoLoadListener, BannerAdView.OnItemSelectListener, RTBBiddingAdListener,
    PreLoadAdLoader, PreLoadStateListener {

    /**
     * 是否开始请求广告， true 进入
     */
    private var loadIn = false

    /**
     * 是否结束请求广告， true 进入
     */
    private var loadOut = false

    /**
     * 是否启动曝光
     */
    private var isStartShow = false

    /**
     * 资源加载
     */
    private var adResourceDisplay: AdResourceDisplay? = null

    /**
     * 广告大小
     */
    private var width = 0
    /**
     * Both stay 0 until the first whole-load loadSuccess stores the size reported by the loader;
     * onRtbAdShow hands them to onAdLoaded.
     */
    private var height = 0

    /**
     * 广告显示视图
     */
    private val bannerAdView: BannerAdView

    /**
     * 多个imageView一起加载的集合
     */
    private val resourceTargetList = ArrayList<AdResourceTarget<ImageView, Drawable>>()

    /**
     * 预加载状态
     */
    override var preLoadState: PreLoadState = PreLoadState.DEFAULT
        private set

    /**
     * Set only by onPreLoadFail; after a success the code stays 0 and the message stays null.
     */
    override var preLoadCode: Int = 0
        private set

    override var preLoadMsg: String? = null
        private set

    /**
     * Always the primary constructor ad, even when a pager shows several ads.
     */
    override val preLoadAd: AdvertisementInfo
        get() = advertisementInfo

    /**
     * 预加载状态监听器
     */
    private var preLoadStateListener: PreLoadStateListener? = null

    /**
     * 失败上报原因
     */
    private var biddingLossReason: Int = 0

    /**
     * 竞胜结果
     */
    private var biddingWinPrice: Double = 0.0
    /**
     * Each bidding path latches. onBiddingAdWin ignores calls once biddingLossPrice is non-zero,
     * and onBiddingAdLoss ignores calls once biddingLossReason is non-zero.
     */
    private var biddingLossPrice: Double = 0.0

    /**
     * The view is picked once from list size and hasVideo. One ad with hasVideo 1 gets a video
     * view and one with hasVideo 0 gets an image view. Anything else, such as three ads or an
     * empty list, gets a pager with one tip per ad.
     */
    init {
        if (adInfoList.size == 1 && advertisementInfo.hasVideo == 1) {
            bannerAdView = BannerVideoAdView(activity.applicationContext)
        } else if (adInfoList.size == 1 && advertisementInfo.hasVideo == 0) {
            bannerAdView = BannerImageAdView(activity.applicationContext)
        } else {
            val adTipList = ArrayList<String>()
            adInfoList.forEach {
                // A missing adTip becomes an empty string, so the tip list keeps exactly one entry
                // per page.
                adTipList.add(it.adTip  ?: "")
            }
            bannerAdView = BannerPagerAdView(
                activity.applicationContext,
                adInfoList.size,
                adTipList
            )
            // Only the pager reports page changes; onItemSelect forwards them.
            bannerAdView.setOnItemSelectListener(this)
        }
    }

    /**
     * With adInfo set, the failure belongs to one pager item and is only forwarded, so the loader
     * keeps running. Without adInfo, the whole load fails and the listener, player, pending tasks
     * and view are torn down.
     */
    private fun adLoadFail(errorCode: Int, errorMsg: String, adInfo: AdvertisementInfo? = null) {
        if (adInfo != null) {
            resourceLoadListener?.onResourceLoadFail(errorCode, errorMsg, adInfo)
        } else {
            // loadOut makes this the only terminal report. A second failure, or a failure after
            // success, just repeats the teardown.
            if (valid && !loadOut) {
                loadOut = true
                loaderListener?.onRtbAdLoadFail(errorCode, errorMsg, advertisementInfo)
                onPreLoadFail(errorCode, errorMsg)
            }
            // Dropping the listener stops later close or item callbacks from reaching the caller.
            loaderListener = null
            adResourceDisplay?.release()
            adResourceDisplay = null
            clearTask()
            bannerAdView.release()
            release()
        }
    }

    /**
     * Cancels pending loads for whichever view the constructor picked; pager targets are cancelled
     * together as a list.
     */
    private fun clearTask() {
        val bannerVideoView = bannerAdView.adVideoView
        val bannerImageView = bannerAdView.adImageView
        when (bannerAdView) {
            is BannerVideoAdView -> bannerVideoView?.let { OblatixAdResourceLoader.clearTask(it) }
            is BannerImageAdView -> OblatixAdResourceLoader.clearTask(bannerImageView[0])
            is BannerPagerAdView -> OblatixAdResourceLoader.clearTaskList(resourceTargetList)
        }
    }

    private fun loadFail(errorCode: Int, errorMsg: String, adInfo: AdvertisementInfo? = null) {
        // Every failure, per-item ones included, first attempts a bidding loss report, which the
        // guards in onBiddingAdLoss may drop.
        onBiddingAdLoss(4)
        if (adInfo == null) {
            // Only a whole-load failure moves the view into its failed state.
            bannerAdView.onAdLoadFail()
        }
        adLoadFail(errorCode, errorMsg, adInfo)
    }

    /**
     * A non-null adInfo means one pager image finished; it is passed on and does not end the load.
     */
    private fun loadSuccess(width: Int, height: Int, adInfo: AdvertisementInfo? = null) {
        if (adInfo != null) {
            resourceLoadListener?.onResourceLoadSuccess(width, height, adInfo)
        } else {
            // A late success after a failure or an earlier success is ignored.
            if (loadOut) return
            loadOut = true
            this@RtbBannerApiAdLoader.width = width
            this@RtbBannerApiAdLoader.height = height
            // Both listeners receive bannerAdView.adContainer, whereas onRtbAdShow attaches
            // bannerAdView.rootView.
            loaderListener?.onRtbAdLoadSuccess(bannerAdView.adContainer, advertisementInfo)
            onPreLoadSuccess(bannerAdView.adContainer)
        }
    }

    override fun clear() {
        // Does nothing once valid is false.
        if (!valid) return
        adLog("RtbBannerApiAdLoader, clear, loadIn: $loadIn, loadOut: $loadOut")
        // A load that started but has not ended is failed with AD_RESULT_OVER_BIZ_ERROR, so the
        // listener still gets one terminal callback.
        if (loadIn && !loadOut) {
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
            loaderListener = null
        }
        // Repeats the teardown from adLoadFail, so clear also works when loading never started or
        // has already ended.
        adResourceDisplay?.release()
        adResourceDisplay = null
        clearTask()
        bannerAdView.release()
        release()
    }

    override fun closeAd() {
        adLog("RtbBannerApiAdLoader, closeAd")
        // Only empties the container; the loader and its view remain until clear.
        adContainer?.removeAllViews()
    }

    override fun loadAd() {
        adLog("RtbBannerApiAdLoader, load ad, loadIn: $loadIn, loadOut: $loadOut, valid: $valid")
        // A second call, or one made after clear, does nothing.
        if (loadIn || !valid) {
            return
        }
        loadIn = true
        // The start callback fires even when the check below fails immediately.
        loaderListener?.onRtbAdLoadStart(advertisementInfo)
        // The pager only loads images, so a multi-ad list whose primary ad has hasVideo other than
        // 0 fails before any resource load.
        if (adInfoList.size > 1 && advertisementInfo.hasVideo != 0) {
            adLoadFail(8, "")
            return
        }
        // 广告标签
        if (bannerAdView !is BannerPagerAdView) {
            // Single-ad views show the primary ad's tip in their first tip view and hide it when
            // empty; the pager got its tips in the constructor.
            if (TextUtils.isEmpty(advertisementInfo.adTip)) {
                bannerAdView.adTipView?.get(0)?.visibility = View.GONE
            } else {
                bannerAdView.adTipView?.get(0)?.text = advertisementInfo.adTip
            }
        }
        // 不展示关闭按钮
        if (advertisementInfo.hideButton == 0) {
            // hideButton 0 hides the close button. Any other value keeps it visible, with the
            // click handler below.
            bannerAdView.closeButton?.visibility = View.GONE
        }
        // 关闭按钮点击
        bannerAdView.closeButton?.setOnClickListener { view ->
            loaderListener?.onAdClose(view)
        }

        val bannerVideoView = bannerAdView.adVideoView
        val bannerImageView = bannerAdView.adImageView
        // Computed from bannerSize and adContainer, and used only to size image loads.
        val containerWidth = AdUtils.getBannerWidth(activity, bannerSize, adContainer)
        val containerHeight = AdUtils.getBannerHeight(activity, bannerSize, adContainer)
        adLog("RtbBannerApiAdLoader, loadAd containerWidth:$containerWidth containerHeight:$containerHeight")
        when (bannerAdView) {
            is BannerVideoAdView -> {
                bannerVideoView?.let {
                    // Completes through onVideoLoadSuccess or onVideoLoadFail.
                    OblatixAdResourceLoader.loadVideo(it, advertisementInfo.adVideoUrl_2, this)
                }
            }
            is BannerImageAdView -> {
                OblatixAdResourceLoader.loadImage(
                    activity.applicationContext,
                    bannerImageView[0],
                    advertisementInfo,
                    containerWidth,
                    containerHeight,
                    this
                )
            }
            is BannerPagerAdView -> {
                // Adds one target per ad, in list order, with no view attached; onRtbAdShow later
                // reads each target's resource in that same order.
                adInfoList.forEach {
                    resourceLoadListener?.onResourceLoadStart(it)
                    resourceTargetList.add(
                        AdResourceTarget(
                            null,
                            it.adImageUrl,
                            containerWidth,
                            containerHeight,
                            it
                        )
                    )
                }
                OblatixAdResourceLoader.loadImage(activity.applicationContext, resourceTargetList, this)
            }
        }
    }

    /**
     * Playback start and end need no handling here.
     */
    override fun onAdVideoPlayEnd(player: AdResourceDisplay) {}

    override fun onAdVideoPlayFail(errorCode: Int, errorMsg: String) {
        adLog("RtbBannerApiAdLoader, onAdVideoPlayFail")
        loadFail(errorCode, errorMsg)
    }

    override fun onAdVideoPlayStart(player: AdResourceDisplay) {}

    /**
     * Skipped once exposure has begun, before loading started, for an ad whose defaultAdv is 1, or
     * when a reason is already stored. This way at most one loss is reported until a win clears
     * the reason.
     */
    override fun onBiddingAdLoss(biddingLossReason: Int, biddingWinPrice: Double, adInfo: AdvertisementInfo?) {
        if (isStartShow || !loadIn || advertisementInfo.defaultAdv == 1 ||
            this.biddingLossReason != 0) {
            return
        }
        adLog("RtbBannerApiAdLoader, onBiddingAdLoss reason:$biddingLossReason")
        this.biddingLossReason = biddingLossReason
        this.biddingWinPrice = biddingWinPrice
        reportBiddingFailed(advertisementInfo)
    }

    override fun onBiddingAdWin(biddingLossPrice: Double, adInfo: AdvertisementInfo?) {
        // A win with price 0.0 does not latch and can be handled again.
        if (this.biddingLossPrice != 0.0) return
        adLog("RtbBannerApiAdLoader, onBiddingAdWin defaultAdv:${advertisementInfo.defaultAdv}")
        // Clearing the reason reopens onBiddingAdLoss for a later loss, unless the ad is already
        // shown.
        this.biddingLossReason = 0
        this.biddingLossPrice = biddingLossPrice
        // For defaultAdv 1 the price is recorded but nothing is reported.
        if (advertisementInfo.defaultAdv == 1) return
        reportBiddingSuccess(advertisementInfo)
    }

    override fun onItemSelect(position: Int) {
        loaderListener?.onAdItemChecked(position)
    }

    override fun setPreInitListener(preLoadStateListener: PreLoadStateListener?) {
        this.preLoadStateListener = preLoadStateListener
    }

    /**
     * Stores the failure for readers of preLoadState, preLoadCode and preLoadMsg, then notifies
     * the listener set by setPreInitListener.
     */
    override fun onPreLoadFail(preLoadCode: Int, errorMsg: String) {
        preLoadState = PreLoadState.LOAD_FAIL
        this.preLoadCode = preLoadCode
        this.preLoadMsg = errorMsg
        preLoadStateListener?.onPreLoadFail(preLoadCode, errorMsg)
    }

    /**
     * Code and message from an earlier failure are left unchanged.
     */
    override fun onPreLoadSuccess(view: View?) {
        preLoadState = PreLoadState.LOAD_SUCCESS
        preLoadStateListener?.onPreLoadSuccess(view)
    }

    /**
     * Per-item and whole-load failures both arrive here; loadFail tells them apart by adInfo.
     */
    override fun onResourceLoadFail(errorCode: Int, errorMsg: String, adInfo: AdvertisementInfo?) {
        adLog("RtbBannerApiAdLoader, onResourceLoadFail errorCode:$errorCode errorMsg:$errorMsg")
        loadFail(errorCode, errorMsg, adInfo)
    }

    override fun onResourceLoadSuccess(width: Int, height: Int, adInfo: AdvertisementInfo?) {
        adLog("RtbBannerApiAdLoader, onResourceLoadSuccess width:$width height:$height")
        loadSuccess(width, height, adInfo)
    }

    override fun onRtbAdShow(activity: Activity?) {
        adLog("RtbBannerApiAdLoader, onRtbAdShow, isStartShow: $isStartShow")
        // Shows only once. A later showRtbAd call only swaps adContainer and returns here.
        if (isStartShow) return
        isStartShow = true
        // Empties the container so the banner becomes its only child.
        adContainer?.removeAllViews()
        adContainer?.addView(bannerAdView.rootView)
        loaderListener?.onRtbLoadDetectExposed(adContainer, advertisementInfo)
        // Only the pager fills resourceTargetList, so this list is empty for single image or video
        // views.
        val bitmaps = ArrayList<Drawable?>()
        resourceTargetList.forEach {
            bitmaps.add(it.resource)
        }
        bannerAdView.onAdLoaded(displayType, width, height, bitmaps)
        // Posted so the container height is read after layout. The null checks skip views without
        // a pager.
        adContainer?.post {
            // 调整indicator所在的子layout的高度
            bannerAdView.adViewPager?.indicator?.setContainerSize(0, adContainer?.height ?: 0)
        }
    }

    override fun onRtbLevelTimeout() {
        adLog("RtbBannerApiAdLoader, onRtbLevelTimeout")
        // Goes through the same guards as any other bidding loss.
        onBiddingAdLoss(2)
    }

    override fun onVideoLoadFail(errorCode: Int, errorMsg: String) {
        adLog("RtbBannerApiAdLoader, onVideoLoadFail errorCode:$errorCode errorMsg:$errorMsg")
        loadFail(errorCode, errorMsg)
    }

    override fun onVideoLoadSuccess(player: AdResourceDisplay, width: Int, height: Int) {
        adLog("RtbBannerApiAdLoader, onVideoLoadSuccess width:$width height:$height")
        // Releases the previous player before keeping the new one, so only one is held; clear and
        // adLoadFail release it.
        adResourceDisplay?.release()
        adResourceDisplay = player
        loadSuccess(width, height)
    }

    override fun reportBiddingFailed(adInfo: AdvertisementInfo) {
        adLog("RtbBannerApiAdLoader, reportBiddingFailed reason:$biddingLossReason")
        // Copies the stored reason onto the primary ad before the listener receives the adInfo
        // argument.
        advertisementInfo.biddingLossReason = biddingLossReason
        biddingListener?.reportBiddingFailed(adInfo)
    }

    override fun reportBiddingSuccess(adInfo: AdvertisementInfo) {
        adLog("RtbBannerApiAdLoader, reportBiddingSuccess")
        // Resets the primary ad's reason so a win overrides an earlier loss.
        advertisementInfo.biddingLossReason = 0
        biddingListener?.reportBiddingSuccess(adInfo)
    }

    override fun showRtbAd(activity: Activity?, container: ViewGroup) {
        // The new container replaces the constructor's container before onRtbAdShow runs.
        adContainer = container
        onRtbAdShow(activity)
    }

    companion object {

        private const val TAG = "RtbBannerApiAdLoader"

    }
}
