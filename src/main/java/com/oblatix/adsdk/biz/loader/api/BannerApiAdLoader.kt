/*
 * Loads a banner ad into a host container and reports the outcome to a loader listener and a
 * per-resource listener. The constructor picks one of three views from the ad list and the video
 * flag: a video view, a single-image view, or a pager of images. loadAd sets up the tag, the close
 * button and the loading requests, with this object as the callback. The resource and video
 * callbacks then lead to one overall success or failure, and a failure releases the view and
 * loader tasks. The loadIn and loadOut flags keep loading to one attempt and the outcome to one
 * report.
 */
package com.oblatix.adsdk.biz.loader.api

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
import com.oblatix.adsdk.biz.loader.view.BannerAdView.OnItemSelectListener
import com.oblatix.adsdk.biz.loader.view.template.banner.BannerImageAdView
import com.oblatix.adsdk.biz.loader.view.template.banner.BannerPagerAdView
import com.oblatix.adsdk.biz.loader.view.template.banner.BannerVideoAdView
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
import com.oblatix.adsdk.util.AdUtils

/**
 * 横幅广告加载：单视频、单图或者多联图，由广告列表决定展示样式
 *
 * @param activity
 * @param advertisementInfo 广告数据
 * @param adContainer 广告容器
 * @param loaderListener 加载监听
 * @param displayType 展示类型
 */
class BannerApiAdLoader(
    private val activity: Context,
    private val advertisementInfo: AdvertisementInfo,
    private val adInfoList: List<AdvertisementInfo>,
    private val adContainer: ViewGroup,
    private val bannerSize: BannerSize,
    private var loaderListener: AdLoaderListener?,
    private var resourceLoadListener: AdResourceLoadListener?,
    private val displayType: DisplayType
) : BaseTaskManager(), OblatixAdLoader, AdResourceLoadListener, AdVideoLoadListener, OnItemSelectListener {

    /**
     * Chosen once in init and used for the life of the loader; its type decides how loading and
     * cleanup are done.
     */
    private val bannerAdView: BannerAdView
    /**
     * Set once the overall success or failure has been handled, so that later callbacks neither
     * report again nor attach the view twice.
     */
    private var loadOut: Boolean = false
    /**
     * Set by the first loadAd call that passes its guard; clear uses it to tell a load in progress
     * from one that never began.
     */
    private var loadIn: Boolean = false
    private var adResourceDisplay: AdResourceDisplay? = null
    /**
     * Filled only for the pager view, one target per ad in list order, so the drawables passed to
     * onAdLoaded are empty for the single video or image views.
     */
    private var resourceTargetList: MutableList<AdResourceTarget<ImageView, Drawable>> = mutableListOf()

    init {
        when {
            // A list of exactly one ad uses the video view when hasVideo is 1 and the image view
            // when it is 0. Any other size, or any other hasVideo value, falls through to the
            // pager.
            adInfoList.size == 1 && advertisementInfo.hasVideo == 1 -> {
                bannerAdView = BannerVideoAdView(activity.applicationContext)
            }
            adInfoList.size == 1 && advertisementInfo.hasVideo == 0 -> {
                bannerAdView = BannerImageAdView(activity.applicationContext)
            }
            else -> {
                // Holds one tip per ad in list order, with a missing tip stored as an empty
                // string, so its size matches the page count.
                val tipList = mutableListOf<String>()
                adInfoList.forEach {
                    tipList.add(it.adTip ?: "")
                }
                bannerAdView = BannerPagerAdView(activity.applicationContext, adInfoList.size, tipList)
                bannerAdView.setOnItemSelectListener(this)
            }
        }
    }

    /**
     * 广告加载成功
     */
    private fun loadSuccess(width: Int, height: Int, info: AdvertisementInfo? = null) {
        // A non-null info is a single resource result and is only passed on. A null info is the
        // overall result.
        if (info != null) {
            // 单个资源加载成功
            resourceLoadListener?.onResourceLoadSuccess(width, height, info)
        } else {
            // 整体加载成功
            if (loadOut) {
                return
            }
            loadOut = true
            // The listener hears of success before the view is attached and before onAdLoaded
            // runs.
            loaderListener?.onAdLoadSuccess(bannerAdView.adContainer)
            adContainer.removeAllViews()
            adContainer.addView(bannerAdView.rootView)
            // 广告成功回调
            val resouces = ArrayList<Drawable?>()
            resourceTargetList.forEach {
                resouces.add(it.resource)
            }
            bannerAdView.onAdLoaded(displayType, width, height, resouces)
            // 处理指示器大小，需要等adContainer.height生效。
            adContainer.post {
                // Posted because the container height is known only after layout. The width is
                // passed as 0, and the indicator exists only when the view has a pager.
                bannerAdView.adViewPager?.indicator?.setContainerSize(0, adContainer.height)
            }
        }
    }

    /**
     * 广告加载失败
     */
    private fun loadFail(errorCode: Int, errorMsg: String, info: AdvertisementInfo? = null) {
        // Only an overall failure tells the view. Per-resource failures skip this and are passed
        // on by adLoadFail.
        if (info == null) {
            bannerAdView.onAdLoadFail()
        }
        adLoadFail(errorCode, errorMsg, info)
    }

    private fun adLoadFail(errorCode: Int, errorMsg: String, info: AdvertisementInfo? = null) {
        if (info != null) {
            // 单个资源加载失败
            resourceLoadListener?.onResourceLoadFail(errorCode, errorMsg, info)
        } else {
            // 整体加载失败
            if (valid && !loadOut) {
                loadOut = true
                loaderListener?.onAdLoadFail(errorCode, errorMsg)
            }
            // Cleared so that later close clicks or item selections reach no listener.
            loaderListener = null
            adResourceDisplay?.release()
            adResourceDisplay = null
            clearTask()
            bannerAdView.release()
            release()
        }
    }

    /**
     * 清理资源
     */
    private fun clearTask() {
        val videoView = bannerAdView.adVideoView
        val imageView = bannerAdView.adImageView
        when (bannerAdView) {
            is BannerVideoAdView -> {
                if (videoView != null) {
                    OblatixAdResourceLoader.clearTask(videoView)
                }
            }
            is BannerImageAdView -> {
                // The image view needs its first ImageView here, just as loadAd uses it.
                OblatixAdResourceLoader.clearTask(imageView[0])
            }
            is BannerPagerAdView -> {
                OblatixAdResourceLoader.clearTaskList(resourceTargetList)
            }
        }
    }

    override fun clear() {
        if (!valid) {
            return
        }
        adLog("BannerApiAdLoader, clear, loadIn: $loadIn, loadOut: $loadOut")
        // A load that started but has no outcome yet is reported as a business error. adLoadFail
        // already performs the teardown, and the steps below then run again.
        if (loadIn && !loadOut) {
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
            loaderListener = null
        }
        adResourceDisplay?.release()
        adResourceDisplay = null
        clearTask()
        bannerAdView.release()
        release()
    }

    override fun loadAd() {
        adLog("BannerApiAdLoader, load ad, loadIn: $loadIn, loadOut: $loadOut, valid: $valid")
        // 判断是否已经加载以及当前是否生命周期结束，如果生命周期结束，则不加载
        if (loadIn || !valid) {
            return
        }
        loadIn = true
        loaderListener?.onAdLoadStart()
        // 如果是广告列表且当前广告包含视频，则加载失败
        if (adInfoList.size > 1 && advertisementInfo.hasVideo != 0) {
            adLoadFail(8, "")
            return
        }

        // 设置广告标签 显示隐藏
        if (bannerAdView !is BannerPagerAdView) {
            // The pager gets its tips from tipList in init, so only the single views set the tag
            // here. An empty tip hides the tag view.
            if (TextUtils.isEmpty(advertisementInfo.adTip)) {
                bannerAdView.adTipView?.get(0).apply { this?.visibility = View.GONE }
            } else {
                bannerAdView.adTipView?.get(0).apply { this?.text = advertisementInfo.adTip }
            }
        }

        // 设置关闭按钮是否显示 默认显示
        if (advertisementInfo.hideButton == 0) {
            bannerAdView.closeButton?.visibility = View.GONE
        }

        // 设置关闭按钮点击事件
        bannerAdView.closeButton?.setOnClickListener {
            loaderListener?.onAdClose(it)
        }

        // 开始加载广告
        val videoView = bannerAdView.adVideoView
        val imageView = bannerAdView.adImageView
        // Both sizes come from the banner size and the container and are passed to the image
        // loaders as target dimensions.
        val containerWidth = AdUtils.getBannerWidth(activity, bannerSize, adContainer)
        val containerHeight = AdUtils.getBannerHeight(activity, bannerSize, adContainer)

        adLog("BannerApiAdLoader, loadAd containerWidth:$containerWidth containerHeight:$containerHeight")

        when (bannerAdView) {
            // 加载视频
            is BannerVideoAdView -> {
                if (videoView != null) {
                    // Uses adVideoUrl_2. Results come back through onVideoLoadSuccess or
                    // onVideoLoadFail.
                    OblatixAdResourceLoader.loadVideo(
                        videoView,
                        advertisementInfo.adVideoUrl_2,
                        this
                    )
                }
            }
            // 加载单图
            is BannerImageAdView -> {
                OblatixAdResourceLoader.loadImage(
                    activity.applicationContext, imageView[0], advertisementInfo,
                    containerWidth, containerHeight, this
                )
            }
            // 加载多联图
            is BannerPagerAdView -> {
                // Each ad is announced through onResourceLoadStart before any request starts. Each
                // target has a null view plus the ad's image URL, the container size and the ad
                // itself, so per-resource results can name their ad.
                adInfoList.forEach {
                    resourceLoadListener?.onResourceLoadStart(it)
                    resourceTargetList.add(
                        AdResourceTarget<ImageView, Drawable>(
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
     * 资源加载失败回调
     *
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     */
    override fun onResourceLoadFail(errorCode: Int, errorMsg: String, info: AdvertisementInfo?) {
        adLog("BannerApiAdLoader, onResourceLoadFail errorCode:$errorCode errorMsg:$errorMsg")
        // Whether this is treated as per-resource or overall depends on whether info is null.
        loadFail(errorCode, errorMsg, info)
    }

    /**
     * 资源加载成功回调
     */
    override fun onResourceLoadSuccess(width: Int, height: Int, info: AdvertisementInfo?) {
        adLog("BannerApiAdLoader, onResourceLoadSuccess width:$width height:$height")
        loadSuccess(width, height, info)
    }

    /**
     * 播放控制回调
     */
    override fun onAdVideoPlayStart(player: AdResourceDisplay) {
    }

    /**
     * The play start and end callbacks are left empty on purpose and have no effect.
     */
    override fun onAdVideoPlayEnd(player: AdResourceDisplay) {
    }

    override fun closeAd() {
        adLog("BannerApiAdLoader, closeAd")
        // Only detaches the views. It releases nothing and sends no callback; clear does the
        // cleanup.
        adContainer.removeAllViews()
    }

    override fun onVideoLoadFail(errorCode: Int, errorMsg: String) {
        adLog("BannerApiAdLoader, onVideoLoadFail errorCode:$errorCode errorMsg:$errorMsg")
        // A video that fails to load is always an overall failure, since only one video is ever
        // loaded.
        loadFail(errorCode, errorMsg, null)
    }

    override fun onAdVideoPlayFail(errorCode: Int, errorMsg: String) {
        adLog("BannerApiAdLoader, onAdVideoPlayFail")
        // Goes through the same path as a load failure, so a play failure after success still
        // tears down resources.
        loadFail(errorCode, errorMsg, null)
    }

    override fun onVideoLoadSuccess(player: AdResourceDisplay, width: Int, height: Int) {
        adLog("BannerApiAdLoader, onVideoLoadSuccess width:$width height:$height")
        // Releases any player already held before keeping the new one, so at most one display is
        // held. It is released again on failure or clear.
        adResourceDisplay?.release()
        adResourceDisplay = player
        loadSuccess(width, height, null)
    }

    override fun onItemSelect(position: Int) {
        // Forwards the selected page index from the pager. It is silent once loaderListener has
        // been cleared.
        loaderListener?.onAdItemChecked(position)
    }

    companion object {
        private const val TAG = "BannerApiAdLoader"
    }
}
