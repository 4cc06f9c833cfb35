/*
 * Builds and fills one native ad view for an API-served advertisement, then loads its image or
 * video and reports a single outcome to a listener. The init block picks a template view from the
 * position and template type pair. loadAd attaches that view to the container, sets its texts and
 * starts resource loading through OblatixAdResourceLoader with this object as the callback. The
 * image and video callbacks funnel into loadSuccess or loadFail. The loadIn and loadOut flags make
 * loadAd run once and allow at most one success or failure callback; clear and hostDestroy end an
 * unfinished load as a failure.
 */
package com.oblatix.adsdk.biz.loader.api

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.oblatix.adsdk.R
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.loader.AdLoaderListener
import com.oblatix.adsdk.biz.loader.OblatixAdLoader
import com.oblatix.adsdk.biz.loader.view.NativeAdView
import com.oblatix.adsdk.biz.loader.view.template.icon.IconImageAdView
import com.oblatix.adsdk.biz.loader.view.template.info.TextImageHorizontalAdView
import com.oblatix.adsdk.biz.loader.view.template.info.TextImageVerticalAdView
import com.oblatix.adsdk.biz.loader.view.template.info.TextVideoVerticalAdView
import com.oblatix.adsdk.biz.loader.view.template.info.ThreeImageVerticalAdView
import com.oblatix.adsdk.biz.loader.view.template.interstitial.InterstitialImageAdView
import com.oblatix.adsdk.biz.loader.view.template.interstitial.InterstitialVideoAdView
import com.oblatix.adsdk.biz.loader.view.template.local.FullImageAdView
import com.oblatix.adsdk.biz.loader.view.template.local.ImageTextHorizontalAdView
import com.oblatix.adsdk.biz.loader.view.template.local.ImageTextVerticalAdView
import com.oblatix.adsdk.biz.loader.view.template.local.ThreeImageHorizontalAdView
import com.oblatix.adsdk.biz.loader.view.template.local.VideoTextHorizontalAdView
import com.oblatix.adsdk.biz.param.DisplayType
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.res.AdResourceDisplay
import com.oblatix.adsdk.res.AdResourceDisplayParam
import com.oblatix.adsdk.res.AdResourceLoadListener
import com.oblatix.adsdk.res.AdResourceTarget
import com.oblatix.adsdk.res.AdVideoLoadListener
import com.oblatix.adsdk.res.OblatixAdResourceLoader

class CommonApiAdLoader(
        private val activity: Context,
        private val advertisementInfo: AdvertisementInfo,
        private val adContainer: ViewGroup,
        private var loaderListener: AdLoaderListener?,
        private val displayType: DisplayType
) : BaseTaskManager(), OblatixAdLoader, AdResourceLoadListener, AdVideoLoadListener {
    /**
     * Set when loadAd starts, so a second loadAd call does nothing and clear can tell a pending
     * load from one never started.
     */
    private var loadIn = false
    /**
     * Set once a success or failure has been reported; later results are then ignored.
     */
    private var loadOut = false
    private var nativeAdView: NativeAdView? = null
    private var adResourceDisplay: AdResourceDisplay? = null
    /**
     * Filled only for templates with several image views, and kept so clearTask can cancel the
     * same targets that were requested.
     */
    private var resourceTargetList: MutableList<AdResourceTarget<ImageView, Drawable>> = mutableListOf()

    init {

        val adPositionType = advertisementInfo.adPositionType
        val adTemplateType = advertisementInfo.adTemplateType

        // Pairs not listed leave nativeAdView null, which loadAd reports as failure code 8. For
        // example, position 5 with template 6 gives ImageTextVerticalAdView, while position 3 with
        // template 3 gives no view.
        when (adPositionType) {
            3 -> when (adTemplateType) {
                4 -> nativeAdView = IconImageAdView(activity.applicationContext)
            }
            4 -> when (adTemplateType) {
                3 -> nativeAdView = InterstitialVideoAdView(activity.applicationContext)
                4 -> nativeAdView = InterstitialImageAdView(activity.applicationContext)
            }
            5 -> when (adTemplateType) {
                3 -> nativeAdView = VideoTextHorizontalAdView(activity.applicationContext)
                5 -> nativeAdView = FullImageAdView(activity.applicationContext)
                6 -> nativeAdView = ImageTextVerticalAdView(activity.applicationContext)
                7 -> nativeAdView = ImageTextHorizontalAdView(activity.applicationContext)
                10 -> nativeAdView = ThreeImageHorizontalAdView(activity.applicationContext)
            }
            6 -> when (adTemplateType) {
                3 -> nativeAdView = TextVideoVerticalAdView(activity.applicationContext)
                8 -> nativeAdView = TextImageVerticalAdView(activity.applicationContext)
                9 -> nativeAdView = TextImageHorizontalAdView(activity.applicationContext)
                10 -> nativeAdView = ThreeImageVerticalAdView(activity.applicationContext)
            }
        }
    }

    /**
     * 加载成功，进行 ui 绑定
     */
    private fun loadSuccess(width: Int, height: Int) {
        // A success after a failure or an earlier success is dropped.
        if (loadOut) return
        val nativeAdView = nativeAdView
        val adView = nativeAdView?.rootView
        // Success is only reported when a root view exists; otherwise loadOut stays false and a
        // later failure can still be reported.
        if (adView != null && nativeAdView != null) {
            this.nativeAdView?.onAdLoaded(displayType, width, height)
            loadOut = true
            val loaderListener = loaderListener
            loaderListener?.onAdLoadSuccess(adView)
        }
    }

    /**
     * 资源加载失败，通知视图并回调加载失败
     */
    private fun loadFail(errorCode: Int, errorMsg: String) {
        // The view is told about the failure even if an outcome was already reported, for example
        // when a video fails to play after loading.
        nativeAdView?.onAdLoadFail()
        adLoadFail(errorCode, errorMsg)
    }

    /**
     * 加载失败
     */
    private fun adLoadFail(errorCode: Int, errorMsg: String) {
        // The listener is called only while the task is still valid and no outcome was sent. The
        // listener is dropped and release runs in every case, so a failure after success still
        // tears down this loader.
        if (valid) {
            if (!loadOut) {
                loadOut = true
                val loaderListener = loaderListener
                loaderListener?.onAdLoadFail(errorCode, errorMsg)
            }
        }
        loaderListener = null
        release()
    }

    /**
     * 清除加载中的任务
     */
    private fun clearTask() {
        val nativeAdView = nativeAdView ?: return
        val videoView = nativeAdView.adVideoView
        val imageViews = nativeAdView.adImageView
        // Mirrors the branch order in loadAd so the cancelled request is the one that was started:
        // a single image, then a list of images, then the video.
        if (imageViews.size == 1) {
            OblatixAdResourceLoader.clearTask(imageViews[0])
        } else if (imageViews.size > 1) {
            OblatixAdResourceLoader.clearTaskList(resourceTargetList)
        } else if (videoView != null) {
            OblatixAdResourceLoader.clearTask(videoView)
        }
    }

    override fun hostDestroy() {
        // Destroying the host also runs clear, so an unfinished load ends as a failure.
        super<OblatixAdLoader>.hostDestroy()
        clear()
    }

    override fun clear() {
        // Only a load that started and has no outcome yet is turned into a failure; an idle or
        // finished loader is released without a callback.
        if (loadIn && !loadOut) {
            adLoadFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR, OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC)
            loaderListener = null
        }
        // The video player from onVideoLoadSuccess is released here, since no other step frees it.
        adResourceDisplay?.release()
        adResourceDisplay = null
        clearTask()
        release()
    }

    override fun loadAd() {
        // Loading runs at most once and only while the task is valid.
        if (!loadIn && valid) {
            loadIn = true
            loaderListener?.onAdLoadStart()
            val nativeAdView = nativeAdView
            if (nativeAdView == null) {
                adLoadFail(8, "")
                return
            }
            val adView = nativeAdView.rootView
            // Existing children are removed so the container shows only this ad's view.
            adContainer.removeAllViews()
            adContainer.addView(adView)
            // An empty or null tip hides the tip view instead of showing blank text.
            if (TextUtils.isEmpty(advertisementInfo.adTip)) {
                nativeAdView.adTipView?.visibility = View.GONE
            } else {
                nativeAdView.adTipView?.text = advertisementInfo.adTip
            }

            nativeAdView.adTitleView?.text = advertisementInfo.title
            nativeAdView.adSubTitleView?.text = advertisementInfo.content

            // A hideButton value of 0 hides the close button, but its click listener is still set.
            if (advertisementInfo.hideButton == 0) {
                nativeAdView.closeButton?.visibility = View.GONE
            }
            nativeAdView.closeButton?.setOnClickListener {
                val loaderListener = loaderListener
                loaderListener?.onAdClose(it)
            }

            val videoView = nativeAdView.adVideoView
            val imageViews = nativeAdView.adImageView

            // Image views take precedence, so the video is loaded only when the template has no
            // image view.
            if (imageViews.size == 1) {
                OblatixAdResourceLoader.loadImage(activity.applicationContext, imageViews[0], advertisementInfo, 0, 0, this)
            } else if (imageViews.size > 1) {
                val imgUrlList = advertisementInfo.adUrl
                // Views and URLs are paired by index. With three image views and two URLs, only
                // the first two views get targets; with no URL list, the target list stays empty.
                for (i in 0 until imageViews.size) {
                    if (imgUrlList != null && i < imgUrlList.size) {
                        resourceTargetList.add(AdResourceTarget(imageViews[i], imgUrlList[i], 0, 0, advertisementInfo))
                    }
                }
                OblatixAdResourceLoader.loadImage(activity.applicationContext, resourceTargetList, this)
            } else if (videoView != null) {
                // Video previews repeat and start muted.
                OblatixAdResourceLoader.loadVideo(videoView, advertisementInfo.adVideoUrl_2, this, AdResourceDisplayParam(isRepeat = true, mute = true))
            }
        }
    }

    /**
     * Only detaches the views; loading and the player stay active until clear runs.
     */
    override fun closeAd() {
        adContainer.removeAllViews()
    }

    override fun onResourceLoadSuccess(width: Int, height: Int, advertisementInfo: AdvertisementInfo?) {
        loadSuccess(width, height)
    }

    override fun onResourceLoadFail(errorCode: Int, errorMsg: String, advertisementInfo: AdvertisementInfo?) {
        loadFail(errorCode, errorMsg)
    }

    override fun onVideoLoadSuccess(player: AdResourceDisplay, width: Int, height: Int) {
        // Any earlier player is released before the new one replaces it.
        adResourceDisplay?.release()
        adResourceDisplay = player

        nativeAdView?.adVideoVolumeView?.visibility = View.VISIBLE
        nativeAdView?.adVideoVolumeView?.setOnClickListener {
            val isPlay = player.changeVolume()
            nativeAdView?.adVideoVolumeView?.setImageResource(if (isPlay) R.drawable.ic_yuansheng_zanting else R.drawable.ic_yuansheng_bofang)
        }
        // Runs the click handler once, so changeVolume is called and the icon matches the player
        // state before success is reported.
        nativeAdView?.adVideoVolumeView?.performClick()
        loadSuccess(width, height)
    }

    override fun onVideoLoadFail(errorCode: Int, errorMsg: String) {
        loadFail(errorCode, errorMsg)
    }

    /**
     * A playback error after a successful load still releases the loader, but sends no second
     * callback because loadOut is already set.
     */
    override fun onAdVideoPlayFail(errorCode: Int, errorMsg: String) {
        loadFail(errorCode, errorMsg)
    }

    override fun onAdVideoPlayStart(player: AdResourceDisplay) {
        // 无需处理
    }

    override fun onAdVideoPlayEnd(player: AdResourceDisplay) {
        // 无需处理
    }

}
